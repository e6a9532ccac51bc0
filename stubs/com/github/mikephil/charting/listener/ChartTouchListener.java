// Stand-in for MPAndroidChart (not served): the gesture a touch on the chart made.
package com.github.mikephil.charting.listener;

public class ChartTouchListener {
    public enum ChartGesture { NONE, SINGLE_TAP, LONG_PRESS }
}
