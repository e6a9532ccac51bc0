// Stand-in for MPAndroidChart (not served): a view that keeps the line data it is given, draws it as a plain
// line with its points, the limit lines of the left axis and the x labels, and reports taps and long presses
// with the point nearest to the touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase axisRight = new AxisBase();
    private final ComponentBase legend = new ComponentBase();
    private final ComponentBase description = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private LineData data;
    private String noDataText = "No chart data available.";
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectedListener;
    private ChartGesture lastGesture = ChartGesture.NONE;

    private final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            lastGesture = ChartGesture.NONE;
            if (gestureListener != null) gestureListener.onChartGestureStart(e, lastGesture);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            lastGesture = ChartGesture.SINGLE_TAP;
            if (gestureListener != null) gestureListener.onChartSingleTapped(e);
            // Here a tap selects the point nearest in x at any distance and passes a new Entry.
            // MPAndroidChart passes the data set's own entry, ignores touches beyond its highlight
            // distance, and deselects when the same point is tapped again.
            Highlight h = getHighlightByTouchPoint(e.getX(), e.getY());
            if (selectedListener != null) {
                if (h == null) selectedListener.onNothingSelected();
                else selectedListener.onValueSelected(new Entry(h.getX(), h.getY()), h);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            lastGesture = ChartGesture.LONG_PRESS;
            if (gestureListener != null) gestureListener.onChartLongPressed(e);
        }
    });

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getData() { return data; }
    public void setData(LineData data) { this.data = data; }

    public XAxis getXAxis() { return xAxis; }
    public AxisBase getAxisLeft() { return axisLeft; }
    public AxisBase getAxisRight() { return axisRight; }
    public ComponentBase getLegend() { return legend; }
    public ComponentBase getDescription() { return description; }

    /** Pinch and drag zoom are not part of this stand-in, so the chart never scales either way. */
    public void setScaleEnabled(boolean enabled) { }

    public void setNoDataText(String text) { noDataText = text; }

    /** Draws the chart at once: this stand-in does not animate. */
    public void animateX(int durationMillis) { invalidate(); }
    public void 竈爩(int durationMillis) { animateX(durationMillis); }

    public void setOnChartGestureListener(OnChartGestureListener listener) { gestureListener = listener; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectedListener = listener; }

    /** The point whose x lies nearest to the touch, with its place in the view; null without data. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        List<Entry> entries = entries();
        Entry best = null;
        for (Entry e : entries) {
            if (best == null || Math.abs(xPx(e.getX()) - x) < Math.abs(xPx(best.getX()) - x)) best = e;
        }
        return best == null ? null : new Highlight(best.getX(), best.getY(), xPx(best.getX()), yPx(best.getY()));
    }

    public Highlight 鼕爩簾(float x, float y) { return getHighlightByTouchPoint(x, y); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    /**
     * No legend, description, right axis or grid is drawn here. MPAndroidChart shows the legend,
     * description and right axis by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        List<Entry> entries = entries();
        paint.setPathEffect(null);
        if (entries.isEmpty()) {
            paint.setColor(0xFF888888);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        LineDataSet set = data.getDataSet();
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            paint.setStrokeWidth(density);
            canvas.drawLine(left(), top(), left(), bottom(), paint);
            for (LimitLine line : axisLeft.getLimitLines()) {
                float y = yPx(line.getLimit());
                float[] dash = line.getDash();
                paint.setPathEffect(dash[0] > 0 ? new DashPathEffect(dash, 0) : null);
                paint.setColor(line.getLineColor());
                paint.setStrokeWidth(line.getLineWidth() * density);
                canvas.drawLine(left(), y, right(), y, paint);
                paint.setPathEffect(null);
                if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                    paint.setColor(line.getTextColor());
                    paint.setTextSize(line.getTextSize() * density);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(line.getLabel(), right(), y - 2 * density, paint);
                }
            }
        }
        // The line is always grey here, unlike MPAndroidChart, which draws it in the data set's
        // color.
        paint.setColor(0xFF888888);
        paint.setStrokeWidth(set.getLineWidth() * density);
        for (int i = 1; i < entries.size(); i++) {
            Entry a = entries.get(i - 1);
            Entry b = entries.get(i);
            canvas.drawLine(xPx(a.getX()), yPx(a.getY()), xPx(b.getX()), yPx(b.getY()), paint);
        }
        List<Integer> colors = set.getCircleColors();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            paint.setColor(colors.isEmpty() ? 0xFF888888 : colors.get(i % colors.size()));
            canvas.drawCircle(xPx(e.getX()), yPx(e.getY()), 4 * density, paint);
            paint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(xPx(e.getX()), yPx(e.getY()), 2 * density, paint);
        }
        // Labels appear only with a formatter set, one under each point. MPAndroidChart falls back
        // to a default formatter and spaces its labels by the axis interval.
        if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : entries) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), xPx(e.getX()), getHeight() - 4 * density, paint);
            }
        }
    }

    private List<Entry> entries() {
        return data == null ? java.util.Collections.<Entry>emptyList() : data.getDataSet().getEntries();
    }

    private float left() { return 16 * density; }
    private float right() { return getWidth() - 16 * density; }
    private float top() { return 12 * density; }
    private float bottom() { return getHeight() - 20 * density; }

    private float xPx(float x) {
        List<Entry> entries = entries();
        float min = entries.get(0).getX() - xAxis.getSpaceMin();
        float max = entries.get(entries.size() - 1).getX();
        return max == min ? (left() + right()) / 2 : left() + (right() - left()) * (x - min) / (max - min);
    }

    /** The value range holds the points, the limit lines and 0. */
    private float yPx(float y) {
        float min = 0;
        float max = 0;
        for (Entry e : entries()) {
            min = Math.min(min, e.getY());
            max = Math.max(max, e.getY());
        }
        for (LimitLine line : axisLeft.getLimitLines()) max = Math.max(max, line.getLimit());
        min -= axisLeft.getSpaceMin();
        return max == min ? bottom() : bottom() - (bottom() - top()) * (y - min) / (max - min);
    }
}
