// Stand-in for the chart library, which no registry here serves: it keeps and draws nothing.
// MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
