// Stand-in for the chart library, which no registry here serves: it holds what it is given and
// draws nothing. MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The data sets of one kind that a chart draws together. */
public class ChartData<T extends DataSet<?>> {
    public final List<T> dataSets = new ArrayList<>();

    public void addDataSet(T set) {
        dataSets.add(set);
    }
}
