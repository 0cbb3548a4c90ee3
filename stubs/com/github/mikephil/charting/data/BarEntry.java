/*
 * Stand-in for the chart library's bar entry. The chart library is not served at the API this app
 * is built against, so the statistics chart uses a small local stand-in.
 */
package com.github.mikephil.charting.data;

/**
 * A bar at position x: either one value, or stacked values drawn one on top of the other, whose
 * sum is the entry's y.
 */
public class BarEntry extends Entry {

    private float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals));
        mYVals = yVals;
    }

    /**
     * The stacked values, or null for a bar with one value.
     */
    public float[] getYVals() {
        return mYVals;
    }

    private static float sum(float[] vals) {
        float sum = 0;
        for (float val : vals)
            sum += val;
        return sum;
    }
}
