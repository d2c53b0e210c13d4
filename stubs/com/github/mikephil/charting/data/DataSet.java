// Stand-in for the chart library, which no registry here serves: it keeps and draws nothing.
// MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class DataSet<T> {
    public DataSet(List<T> entries, String label) { }

    public void setColor(int color) { }

    public void setColors(int[] colors) { }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) { }

    public void setDrawValues(boolean drawValues) { }

    public void setValueTextSize(float valueTextSize) { }

    public void setValueTextColor(int valueTextColor) { }
}
