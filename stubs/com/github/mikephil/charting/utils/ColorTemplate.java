// Stand-in for the chart library, which no registry here serves: it keeps and draws nothing.
// MainActivity only compiles against it; no job calls it.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] MATERIAL_COLORS = {0xFF2E7D32, 0xFF1565C0, 0xFFC62828, 0xFFF9A825};
    public static final int[] VORDIPLOM_COLORS = {0xFFB2DFDB, 0xFFFFE0B2, 0xFFD1C4E9, 0xFFF8BBD0};
}
