/*
 * Stand-in for the chart library's bar data. The chart library is not served at the API this app
 * is built against, so the statistics chart uses a small local stand-in.
 */
package com.github.mikephil.charting.data;

/**
 * The data sets a bar chart shows, drawn in the order given.
 */
public class BarData {

    private final BarDataSet[] mDataSets;

    public BarData(BarDataSet... dataSets) {
        mDataSets = dataSets;
    }

    public int getDataSetCount() {
        return mDataSets.length;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return mDataSets[index];
    }
}
