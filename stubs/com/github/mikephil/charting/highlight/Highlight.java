// Stand-in for MPAndroidChart (not served): the point found at a touch, by value and by its place on screen.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    private final float xPx;
    private final float yPx;

    public Highlight(float x, float y, float xPx, float yPx) {
        this.x = x;
        this.y = y;
        this.xPx = xPx;
        this.yPx = yPx;
    }

    public float getX() { return x; }
    public float 鷙龘() { return x; }
    public float getY() { return y; }
    public float 鼕蠶鱅爩鬚蠶鬚() { return y; }
    /** The point's place in the chart view, in px. */
    public float getXPx() { return xPx; }
    public float 鬚颱() { return xPx; }
    public float getYPx() { return yPx; }
    public float 鬚蠶矡糴() { return yPx; }
}
