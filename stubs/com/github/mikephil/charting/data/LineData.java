// Stand-in for MPAndroidChart (not served): the data of a line chart, here one data set.
package com.github.mikephil.charting.data;

public class LineData {
    private final LineDataSet dataSet;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSet() { return dataSet; }

    public void setDrawValues(boolean enabled) { dataSet.setDrawValues(enabled); }
    public void 龘鷙(boolean enabled) { setDrawValues(enabled); }
}
