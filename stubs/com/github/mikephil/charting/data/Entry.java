// Stand-in for the chart library, which no registry here serves: it keeps and draws nothing.
// MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.data;

public class Entry {
    public Entry(float x, float y) { }
}
