// Stand-in for MPAndroidChart (not served): a part of the chart that can be shown or hidden, with its text style.
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;
    private int textColor = 0xFF000000;
    private float textSize = 10f;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void 龘鱅籲糴貜鱅(boolean enabled) { setEnabled(enabled); }

    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
    public void 鷙龘(int color) { setTextColor(color); }

    /** In dp. */
    public float getTextSize() { return textSize; }
    /**
     * Unlike MPAndroidChart, no clamping to 6–24 dp.
     */
    public void setTextSize(float size) { textSize = size; }
    public void 鬚颱(float size) { setTextSize(size); }
}
