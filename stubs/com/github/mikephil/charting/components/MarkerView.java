/*
 * Stand-in for the chart library's marker view. The chart library is not served at the API this
 * app is built against, so the statistics chart uses a small local stand-in.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A view, inflated from the given layout, that the chart draws where a value is tapped.
 */
public class MarkerView extends FrameLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /**
     * Called by the chart for the tapped entry. Subclasses fill in their views first, then call
     * this, which sizes the view to its content so the chart can draw it.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
