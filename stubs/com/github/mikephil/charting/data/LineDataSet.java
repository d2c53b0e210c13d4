// Stand-in for the chart library, which no registry here serves: it keeps and draws nothing.
// MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public enum Mode { CUBIC_BEZIER }

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float lineWidth) { }

    public void setCircleColor(int circleColor) { }

    public void setCircleRadius(float circleRadius) { }

    public void setFillColor(int fillColor) { }

    public void setMode(Mode mode) { }
}
