/*
 * Shows a chart marker whose text turns the highlighted value, counted in seconds since midnight,
 * into a clock time using the formatter given at construction. For a stacked bar at x equal to 1,
 * an odd stack segment is shown instead as a sleep interval. Its start is the sum of the earlier
 * segments and its end adds its own height.
 */
package com.gmail.bigmeapps.feedinganddiapers.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.gmail.bigmeapps.feedinganddiapers.R;

import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class CustomMarkerView extends MarkerView {

    private final TextView tvContent;

    private DateTimeFormatter mTimeFormatter;
    private final String sleep;

    public CustomMarkerView(Context context, int layoutResource, DateTimeFormatter timeFormatter) {
        super(context, layoutResource);

        tvContent = findViewById(R.id.tvContent);

        Resources res = context.getResources();
        mTimeFormatter = timeFormatter;

        sleep = res.getString(R.string.sleeping);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String text;

        float TWENTY_FOUR_HOURS = 86400;
        float yVal = e.getY();
        // Values above 86399 wrap to 0 (midnight), since LocalTime.ofSecondOfDay accepts only 0 to
        // 86399.
        yVal = yVal > TWENTY_FOUR_HOURS - 1 ? 0 : yVal;
        LocalTime localTime = LocalTime.ofSecondOfDay((long) yVal);
        text = localTime.format(mTimeFormatter);

        if ((int) e.getX() == 1) {
            int index = highlight.getStackIndex();
            // Odd segments (indexes 1, 3, ...) are sleep spans; e.g. segments [3600, 1800, ...]
            // with index 1 give start 3600 (01:00) and stop 5400 (01:30).
            if (index > 0 && index % 2 != 0) {
                float[] vals = ((BarEntry) e).getYVals();

                float start = 0;
                for (int i = 0; i < index; i++)
                    start += vals[i];
                localTime = LocalTime.ofSecondOfDay((long) start);

                float stop = start + vals[index];
                // A span ending at or past midnight shows its end as 0, e.g. start 82800 plus 3600
                // gives 86400, shown as midnight.
                stop = stop > TWENTY_FOUR_HOURS - 1 ? 0 : stop;
                LocalTime localTimeStop = LocalTime.ofSecondOfDay((long) stop);
                text = sleep + ": " + localTime.format(mTimeFormatter) + " - " + localTimeStop.format(mTimeFormatter);
            }
        }

        tvContent.setText(text);

        super.refreshContent(e, highlight);
    }
}
