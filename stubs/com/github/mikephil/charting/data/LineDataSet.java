// Stand-in for MPAndroidChart (not served): the points of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;
import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private float lineWidth = 1f;
    /**
     * Starts empty here; MPAndroidChart starts with one default colour.
     */
    private List<Integer> circleColors = new ArrayList<>();
    private int circleHoleColor = 0xFFFFFFFF;
    private Drawable fillDrawable;

    /**
     * The label is dropped here; MPAndroidChart keeps it for the legend.
     */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    public List<Entry> getEntries() { return entries; }

    // Values, the fill and the highlight lines are not drawn by this stand-in: their switches change nothing.
    public void setDrawValues(boolean enabled) { }
    public void 籲癵矡鱅颱鱅糴(boolean enabled) { setDrawValues(enabled); }

    /** In dp. */
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float width) { lineWidth = width; }
    public void 鼕籲簾竈齇蠶鱅竈鱅(float width) { setLineWidth(width); }

    /** The colour of each point's circle, in the order of the entries (repeated when shorter). */
    public List<Integer> getCircleColors() { return circleColors; }
    public void setCircleColors(List<Integer> colors) { circleColors = new ArrayList<>(colors); }
    public void 癵竈龘籲(List<Integer> colors) { setCircleColors(colors); }

    public int getCircleHoleColor() { return circleHoleColor; }
    public void setCircleHoleColor(int color) { circleHoleColor = color; }
    public void 龘蠶蠶龘癵矡癵貜竈(int color) { setCircleHoleColor(color); }

    public void setDrawFilled(boolean filled) { }
    public void 簾簾糴鬚癵龘(boolean filled) { setDrawFilled(filled); }

    public Drawable getFillDrawable() { return fillDrawable; }
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }

    public void setHighLightColor(int color) { }
    public void 鷙鬚蠶(int color) { setHighLightColor(color); }
}
