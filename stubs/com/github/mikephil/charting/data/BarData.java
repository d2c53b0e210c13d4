// Stand-in for the chart library, which no registry here serves: it holds what it is given and
// draws nothing. MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    public float barWidth;
    public float groupFromX;
    public float groupSpace;
    public float barSpace;

    public BarData(BarDataSet... sets) {
        for (BarDataSet set : sets) {
            addDataSet(set);
        }
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        this.groupFromX = fromX;
        this.groupSpace = groupSpace;
        this.barSpace = barSpace;
    }
}
