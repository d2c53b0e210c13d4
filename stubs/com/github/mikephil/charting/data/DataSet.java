// Stand-in for the chart library, which no registry here serves: it holds what it is given and
// draws nothing. MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/** What every kind of data set holds: its entries, label, colours and value text. */
public class DataSet<T> {
    public final List<T> entries;
    public final String label;
    public int[] colors;
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    public boolean drawValues = true;
    public float valueTextSize;
    public int valueTextColor;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        colors = new int[] {color};
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }
}
