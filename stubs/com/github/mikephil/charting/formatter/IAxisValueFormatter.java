/*
 * Stand-in for the chart library's axis label formatter. The chart library is not served at the
 * API this app is built against, so the statistics chart uses a small local stand-in.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns an axis value into the label the chart draws for it.
 */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
