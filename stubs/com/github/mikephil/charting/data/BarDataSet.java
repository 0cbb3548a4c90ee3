/*
 * Stand-in for the chart library's bar data set. The chart library is not served at the API this
 * app is built against, so the statistics chart uses a small local stand-in.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Bar entries drawn in the order given, with their colours.
 */
public class BarDataSet {

    private final List<BarEntry> mEntries;
    private int[] mColors = {0xFF808080};

    public BarDataSet(List<BarEntry> entries) {
        mEntries = entries;
    }

    /**
     * The colours are used in turn: by stack index for the segments of a stacked entry, by entry
     * index for entries with one value.
     */
    public void setColors(int... colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }
}
