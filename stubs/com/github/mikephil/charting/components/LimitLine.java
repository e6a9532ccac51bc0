// Stand-in for MPAndroidChart (not served): a horizontal line at a value, with an optional label.
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { LEFT_TOP, RIGHT_TOP }

    private final float limit;
    private String label;
    private float lineWidth = 2f;
    private int lineColor = 0xFFED5B5B;
    private float dashLength;
    private float dashSpace;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() { return limit; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public float getLineWidth() { return lineWidth; }
    /**
     * Stored as given; MPAndroidChart clamps it to 0.2–12 dp and converts it to px.
     */
    public void setLineWidth(float width) { lineWidth = width; }
    public void 簾齇癵(float width) { setLineWidth(width); }

    public int getLineColor() { return lineColor; }
    public void setLineColor(int color) { lineColor = color; }
    public void 龘鷙(int color) { setLineColor(color); }

    /**
     * Drops the phase, which MPAndroidChart passes to its DashPathEffect.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashLength = lineLength;
        dashSpace = spaceLength;
    }

    /** Dash and gap lengths in px, both 0 for a solid line. */
    public float[] getDash() { return new float[] {dashLength, dashSpace}; }

    public LimitLabelPosition getLabelPosition() { return labelPosition; }
    public void setLabelPosition(LimitLabelPosition position) { labelPosition = position; }
}
