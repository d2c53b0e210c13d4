// Stand-in for the chart library, which no registry here serves: it keeps and draws nothing.
// MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.data;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {
    public CandleDataSet(List<CandleEntry> entries, String label) {
        super(entries, label);
    }

    public void setDecreasingColor(int decreasingColor) { }

    public void setShadowColor(int shadowColor) { }

    public void setBarSpace(float barSpace) { }
}
