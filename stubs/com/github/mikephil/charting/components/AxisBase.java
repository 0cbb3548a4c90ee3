/*
 * Stand-in for the chart library's axis. The chart library is not served at the API this app is
 * built against, so the statistics chart uses a small local stand-in.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Holds how the chart labels an axis and, for the value axis, the value at its top; the axis
 * starts at 0.
 */
public class AxisBase {

    private IAxisValueFormatter mValueFormatter;
    private float mAxisMaximum;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }
}
