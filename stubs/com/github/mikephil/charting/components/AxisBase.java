// Stand-in for MPAndroidChart (not served): an axis, with its labels and limit lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import java.util.ArrayList;
import java.util.List;

public class AxisBase extends ComponentBase {
    private float spaceMin;
    private int axisLineColor = 0xFF888888;
    private IndexAxisValueFormatter valueFormatter;
    private final List<LimitLine> limitLines = new ArrayList<>();

    /** Room left before the first value, in the axis' units. */
    public float getSpaceMin() { return spaceMin; }
    public void setSpaceMin(float space) { spaceMin = space; }
    public void 簾籲貜鼕癵(float space) { setSpaceMin(space); }

    /** No grid is drawn by this stand-in. */
    public void setDrawGridLines(boolean enabled) { }
    public void 鱅簾颱齇爩齇鷙竈(boolean enabled) { setDrawGridLines(enabled); }

    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public void 竈鼕鷙蠶爩癵(int color) { setAxisLineColor(color); }

    /**
     * Null until set in this stub; MPAndroidChart instead builds a default formatter.
     */
    public IndexAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(IndexAxisValueFormatter formatter) { valueFormatter = formatter; }

    public List<LimitLine> getLimitLines() { return limitLines; }
    public void addLimitLine(LimitLine line) { limitLines.add(line); }
    public void removeAllLimitLines() { limitLines.clear(); }

    /** The range here always follows the data and the limit lines, so there is no fixed minimum to drop. */
    public void resetAxisMinimum() { }
    public void 鬚鷙爩爩鱅() { resetAxisMinimum(); }
}
