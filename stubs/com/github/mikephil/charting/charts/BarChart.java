/*
 * Stand-in for the chart library's bar chart. The chart library is not served at the API this app
 * is built against, so the statistics chart uses this small local stand-in: a plain view that
 * keeps the data it is given, draws each stacked segment as a filled bar and labels both axes
 * with their formatters; a tapped segment is shown through the marker view.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Vertical bars at x 0, 1, 2 ... over a value axis from 0 to the left axis maximum. Entries are
 * drawn in the order of their data sets and entries, so a later bar at the same x covers an
 * earlier one.
 */
public class BarChart extends View {

    // The value axis is labelled at 0, 1/6, 2/6 ... of its maximum
    private static final int LABEL_COUNT = 6;

    private final AxisBase mAxisLeft = new AxisBase();
    private final AxisBase mXAxis = new AxisBase();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private MarkerView mMarker;
    // Where the marker is drawn; null while no value is tapped
    private RectF mMarkerRect;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(BarData data) {
        mData = data;
        mMarkerRect = null;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public AxisBase getAxisLeft() {
        return mAxisLeft;
    }

    public AxisBase getXAxis() {
        return mXAxis;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) return;
        RectF area = plotArea();
        int slots = slotCount();
        float textSize = mPaint.getTextSize();

        mPaint.setColor(Color.DKGRAY);
        for (int i = 0; i <= LABEL_COUNT; i++) {
            float y = area.bottom - area.height() * i / LABEL_COUNT;
            canvas.drawText(valueLabel(i), 0, y + textSize / 3, mPaint);
        }
        for (int x = 0; x < slots; x++) {
            String label = mXAxis.getValueFormatter().getFormattedValue(x, mXAxis);
            float centre = area.left + (x + 0.5f) * area.width() / slots;
            canvas.drawText(label, centre - mPaint.measureText(label) / 2, getHeight() - textSize / 3, mPaint);
        }

        forEachSegment(area, slots, (set, j, e, k, rect) -> {
            mPaint.setColor(set.getColor(e.getYVals() != null ? k : j));
            canvas.drawRect(rect, mPaint);
        });

        if (mMarkerRect != null) {
            canvas.save();
            canvas.translate(mMarkerRect.left, mMarkerRect.top);
            mMarker.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A tap on a segment hands its entry and stack index to the marker view and shows the marker
     * there; a tap beside the bars hides it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || mData == null) return true;
        RectF area = plotArea();
        int slots = slotCount();
        final BarEntry[] hitEntry = new BarEntry[1];
        final int[] hitIndex = new int[1];
        // The segment drawn last under the finger is the one seen
        forEachSegment(area, slots, (set, j, e, k, rect) -> {
            if (rect.contains(event.getX(), event.getY())) {
                hitEntry[0] = e;
                hitIndex[0] = e.getYVals() != null ? k : -1;
            }
        });
        mMarkerRect = null;
        if (hitEntry[0] != null) {
            mMarker.refreshContent(hitEntry[0], new Highlight(hitIndex[0]));
            float left = Math.min(event.getX(), getWidth() - mMarker.getWidth());
            float top = Math.max(0, event.getY() - mMarker.getHeight());
            mMarkerRect = new RectF(left, top, left + mMarker.getWidth(), top + mMarker.getHeight());
        }
        invalidate();
        return true;
    }

    private String valueLabel(int i) {
        return mAxisLeft.getValueFormatter().getFormattedValue(mAxisLeft.getAxisMaximum() * i / LABEL_COUNT, mAxisLeft);
    }

    /**
     * The bars' area: right of the value labels, above the x labels.
     */
    private RectF plotArea() {
        float labelWidth = 0;
        for (int i = 0; i <= LABEL_COUNT; i++)
            labelWidth = Math.max(labelWidth, mPaint.measureText(valueLabel(i)));
        float textSize = mPaint.getTextSize();
        return new RectF(labelWidth + textSize / 2, textSize, getWidth(), getHeight() - textSize * 1.5f);
    }

    /**
     * One slot for each x from 0 to the largest x in the data.
     */
    private int slotCount() {
        int slots = 1;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            BarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++)
                slots = Math.max(slots, (int) set.getEntryForIndex(j).getX() + 1);
        }
        return slots;
    }

    /**
     * A segment of a bar: entry j of the data set, stack index k, and where it is drawn.
     */
    private interface SegmentVisitor {
        void visit(BarDataSet set, int j, BarEntry e, int k, RectF rect);
    }

    /**
     * Visits every segment in drawing order: data sets, their entries, then each entry's values
     * stacked bottom first (its stacked values, or its single value).
     */
    private void forEachSegment(RectF area, int slots, SegmentVisitor visitor) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            BarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] vals = e.getYVals() != null ? e.getYVals() : new float[] {e.getY()};
                float from = 0;
                for (int k = 0; k < vals.length; k++) {
                    visitor.visit(set, j, e, k, segmentRect(area, slots, e.getX(), from, from + vals[k]));
                    from += vals[k];
                }
            }
        }
    }

    /**
     * The rectangle of the segment from value "from" to value "to" of the bar at x; the bar is half
     * as wide as its slot.
     */
    private RectF segmentRect(RectF area, int slots, float x, float from, float to) {
        float slot = area.width() / slots;
        float centre = area.left + (x + 0.5f) * slot;
        float scale = area.height() / mAxisLeft.getAxisMaximum();
        return new RectF(centre - slot / 4, area.bottom - to * scale, centre + slot / 4, area.bottom - from * scale);
    }
}
