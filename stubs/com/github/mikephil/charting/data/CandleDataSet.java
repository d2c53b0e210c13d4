// Stand-in for the chart library, which no registry here serves: it holds what it is given and
// draws nothing. MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.data;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {
    public int decreasingColor;
    public int shadowColor;
    public float barSpace;

    public CandleDataSet(List<CandleEntry> entries, String label) {
        super(entries, label);
    }

    public void setDecreasingColor(int decreasingColor) {
        this.decreasingColor = decreasingColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }
}
