// Stand-in for the chart library, which no registry here serves: it keeps and draws nothing.
// MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.data;

import java.util.List;

public class BubbleDataSet extends DataSet<BubbleEntry> {
    public BubbleDataSet(List<BubbleEntry> entries, String label) {
        super(entries, label);
    }

    public void setHighlightCircleWidth(float highlightCircleWidth) { }
}
