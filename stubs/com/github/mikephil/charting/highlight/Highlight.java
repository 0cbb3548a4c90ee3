/*
 * Stand-in for the chart library's highlight. The chart library is not served at the API this app
 * is built against, so the statistics chart uses a small local stand-in.
 */
package com.github.mikephil.charting.highlight;

/**
 * Which segment of a tapped bar was hit: its index in the entry's stacked values, or -1 for a bar
 * with a single value.
 */
public class Highlight {

    private final int mStackIndex;

    public Highlight(int stackIndex) {
        mStackIndex = stackIndex;
    }

    public int getStackIndex() {
        return mStackIndex;
    }
}
