// Stand-in for the chart library, which no registry here serves: it holds what it is given and
// draws nothing. MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    public final float high;
    public final float low;
    public final float open;
    public final float close;

    public CandleEntry(float x, float high, float low, float open, float close) {
        super(x, (high + low) / 2);
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }
}
