/*
 * Binds the record history cursor into cards, one per feeding, diaper or sleep entry. The title id
 * of each row picks the icon, tint, title and an optional detail line. That line is a timer for
 * breast feedings, a volume in the saved unit for bottles, or the length and end time of a sleep.
 * Every bind also shows the start date and time and any note, and builds a Record that a card tap
 * hands to the delegate. An unfinished sleep is the exception: tapping it asks the delegate for
 * the last sleep instead. The time format is fixed from the device's 24-hour setting when the
 * adapter is built.
 */
package com.gmail.bigmeapps.feedinganddiapers.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.AccountSettingsActivity;
import com.gmail.bigmeapps.feedinganddiapers.MainActivity;
import com.gmail.bigmeapps.feedinganddiapers.R;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.data.Record;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.ChronoUnit;

public class RecordsRvAdapter extends RecyclerViewCursorAdapter<RecordsRvAdapter.ViewHolder> {

    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    /**
     * Kept for string and color resources and for reading the bottle unit preference while
     * binding.
     */
    private Context context;
    private RecordsRvAdapterResponse delegate;
    /**
     * Indexed directly by the title id, so the order here must follow the RecEntry id values, and
     * an id outside 0 to 7 throws.
     */
    private Integer[] imageArray = {
            R.drawable.ic_breast,
            R.drawable.ic_breast,
            R.drawable.ic_feeding_bottle_with_heart,
            R.drawable.ic_baby_food,
            R.drawable.ic_diaper,
            R.drawable.ic_diaper,
            R.drawable.ic_breast,
            R.drawable.ic_teddy_bear
    };

    /**
     * getLastSleep is called for a tap on a sleep with no end date; every other tap goes to
     * showEditRecordDialog.
     */
    public interface RecordsRvAdapterResponse {
        void getLastSleep();
        void showEditRecordDialog(Record rec);
    }

    public RecordsRvAdapter(Context context, RecordsRvAdapterResponse delegate, Cursor cursor) {
        super(cursor);
        this.context = context;
        this.delegate = delegate;
        this.dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        this.timeFormatter = AppUtils.getTimeFormatter(DateFormat.is24HourFormat(this.context));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        AppCompatImageView label;
        TextView titleTv;
        TextView dateTv;
        TextView timeTv;
        TextView durTv;
        TextView noteTv;

        ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv);
            label = itemView.findViewById(R.id.label);
            titleTv = itemView.findViewById(R.id.rec_title);
            dateTv = itemView.findViewById(R.id.rec_date);
            timeTv = itemView.findViewById(R.id.rec_time);
            durTv = itemView.findViewById(R.id.durTv);
            noteTv = itemView.findViewById(R.id.rec_note);

        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.records_recycleview_item, viewGroup, false);
        return new ViewHolder(view);
    }


    /**
     * Both duration columns hold seconds. feeding_duration is read as the left or single-side time
     * and both_right_duration as the right side of a both-breasts feeding.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, Cursor cursor) {
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String time = cursor.getString(cursor.getColumnIndex("time"));
        int rec_title_id = cursor.getInt(cursor.getColumnIndex("title"));

        int rec_id = cursor.getInt(cursor.getColumnIndex("_id"));
        int rec_durationL = cursor.getInt(cursor.getColumnIndex("feeding_duration"));
        int rec_durationR = cursor.getInt(cursor.getColumnIndex("both_right_duration"));
        // The baby id comes from the currently selected baby, not from the row.
        int baby_id = MainActivity.current_baby_id;


        final Record rec = new Record(rec_id, baby_id, date, time, rec_title_id);

        holder.label.setImageResource(imageArray[rec_title_id]);
        // A recycled row may still show the line of its last record; each case shows its own
        holder.durTv.setVisibility(View.GONE);

        // Each case sets the title and tint. The detail line appears, with its values copied into
        // rec, only for a positive duration or quantity or for a finished sleep.
        switch (rec_title_id) {
            case RecContract.RecEntry.LEFT_BREAST:
                holder.titleTv.setText(titleIdToString(rec_title_id));
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.purple_400_accent)));
                // For example 125 seconds shows as "->02:05".
                if (rec_durationL > 0) {
                    holder.durTv.setVisibility(View.VISIBLE);
                    String durat = "->" + secondsToTimerStr(rec_durationL);
                    holder.durTv.setText(durat);
                    rec.setDurLeft(rec_durationL);
                }
                break;

            case RecContract.RecEntry.RIGHT_BREAST:
                holder.titleTv.setText(titleIdToString(rec_title_id));
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.purple_400_accent)));
                // A single right-breast feeding keeps its duration in the feeding_duration column
                rec_durationR = rec_durationL;
                if (rec_durationR > 0) {
                    holder.durTv.setVisibility(View.VISIBLE);
                    String durat = "->" + secondsToTimerStr(rec_durationR);
                    holder.durTv.setText(durat);
                    rec.setDurRight(rec_durationR);
                }
                break;

            case RecContract.RecEntry.BOTTLE:
                holder.titleTv.setText(titleIdToString(rec_title_id));
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.pink_primary)));
                double quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));

                // A zero or negative quantity shows no line and leaves rec's quantity unset.
                if (quantity > 0) {
                    PersistentStorage ps = PersistentStorage.getInstance(context);
                    int bottle_units = ps.getIntProperty("bottle_units");
                    // -1 means no unit has been saved yet, so millilitres are written as the
                    // default and later binds find it.
                    if (bottle_units == -1) {
                        ps.addIntProperty("bottle_units", AccountSettingsActivity.ML);
                        bottle_units = AccountSettingsActivity.ML;
                    }
                    holder.durTv.setVisibility(View.VISIBLE);
                    String quant = "";
                    switch (bottle_units) {
                        // Millilitres are shown with the fraction cut off, so 120.7 becomes 120,
                        // while fluid ounces show the full double, such as 4.0.
                        case AccountSettingsActivity.ML:
                            quant = (int) quantity + " " + context.getResources().getString(R.string.ml_str);
                            holder.durTv.setText(quant);
                            break;
                        case AccountSettingsActivity.FL_OZ:
                            quant = quantity + " " + context.getResources().getString(R.string.oz_str);
                            holder.durTv.setText(quant);
                            break;
                    }
                    rec.setQuantity(quantity);
                }

                break;

            case RecContract.RecEntry.SOLIDS:
                holder.titleTv.setText(titleIdToString(rec_title_id));
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.teal)));
                break;

            case RecContract.RecEntry.DIAPER_WET:
                holder.titleTv.setText(titleIdToString(rec_title_id));
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.amber)));
                break;

            case RecContract.RecEntry.DIAPER_DIRTY:
                holder.titleTv.setText(titleIdToString(rec_title_id));
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.brown_primary)));
                break;

            case RecContract.RecEntry.BOTH_BREASTS:
                holder.titleTv.setText(titleIdToString(rec_title_id));
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.purple_primary)));
                // The left duration alone decides whether the line shows. When it does, both sides
                // appear, the right one even if it is zero.
                if (rec_durationL > 0) {
                    holder.durTv.setVisibility(View.VISIBLE);


                    String leftStr = context.getResources().getString(R.string.left);
                    String rightStr = context.getResources().getString(R.string.right);
                    String durat = leftStr + secondsToTimerStr(rec_durationL) + "  "
                            + rightStr + secondsToTimerStr(rec_durationR);
                    holder.durTv.setText(durat);
                    rec.setDurLeft(rec_durationL);
                    rec.setDurRight(rec_durationR);
                }
                break;

            case RecContract.RecEntry.SLEEP:
                String end_date = cursor.getString(cursor.getColumnIndex("end_date"));

                // No end date means the sleep is still running: no duration line and no end fields
                // on rec. The click handler relies on this to send the tap to getLastSleep.
                if (end_date == null || end_date.isEmpty()) {
                    holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.indigo_dark)));
                    holder.titleTv.setText(context.getResources().getString(R.string.sleeping_in_process));
                } else {

                    String end_time = cursor.getString(cursor.getColumnIndex("end_time"));

                    Instant start, finish;

                    holder.durTv.setVisibility(View.VISIBLE);

                    // Start and end are placed in the system zone and turned into instants, so a
                    // daylight-saving shift during the sleep counts in its length.
                    LocalDate ld_end = LocalDate.parse(end_date);
                    LocalTime lt_end = LocalTime.parse(end_time);
                    LocalDateTime dt_end = LocalDateTime.of(ld_end, lt_end);
                    ZonedDateTime zdt_end = dt_end.atZone(ZoneId.systemDefault());
                    finish = zdt_end.toInstant();


                    LocalDate ld_st = LocalDate.parse(date);
                    LocalTime lt_st = LocalTime.parse(time);
                    LocalDateTime dt_st = LocalDateTime.of(ld_st, lt_st);
                    ZonedDateTime zdt_st = dt_st.atZone(ZoneId.systemDefault());
                    start = zdt_st.toInstant();

                    long diff_millis = ChronoUnit.MILLIS.between(start, finish);

                    // Milliseconds are cut to whole seconds, then leftover seconds are dropped by
                    // the formatter. For example, 22:30 to 06:45 the next day is 29,700,000 ms,
                    // which is 29,700 s, shown as 8 hours 15 minutes.
                    String recDurString = secondsToHourMinStr((int) (diff_millis / 1000));

                    recDurString += " (" + context.getResources().getString(R.string.till) + " " + lt_end.format(timeFormatter);

                    // The day word is added only when the sleep ends on a later date than it
                    // started. It says today instead of next day when that end date is the current
                    // date.
                    if (ld_st.isBefore(ld_end)) {
                        String nextDay = context.getResources().getString(R.string.next_day);

                        if (ld_end.isEqual(ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate())) {
                            nextDay = context.getResources().getString(R.string.today);
                        }
                        recDurString += " " + nextDay;
                    }

                    recDurString += ")";
                    holder.durTv.setText(recDurString);

                    holder.titleTv.setText(titleIdToString(rec_title_id));

                    rec.setEndDate(end_date);
                    rec.setEndTime(end_time);

                    holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.indigo_dark)));
                }

                break;
        }

        // Every row's start date and time are parsed as ISO text after the switch; a null or
        // malformed value throws here.
        LocalDate date_l = LocalDate.parse(date);
        holder.dateTv.setText(date_l.format(dateFormatter));
        LocalTime time_l = LocalTime.parse(time);
        holder.timeTv.setText(time_l.format(timeFormatter));

        // A null note becomes empty and whitespace is trimmed. A blank note hides the view and is
        // stored on rec as empty.
        String n = cursor.getString(cursor.getColumnIndex("spare"));
        String nt = "";
        if (n != null) {
            nt = n.trim();

        }
        if (!nt.isEmpty()) {
            holder.noteTv.setVisibility(View.VISIBLE);
            holder.noteTv.setText(nt);
        } else {
            holder.noteTv.setVisibility(View.GONE);
        }

        rec.setNote(nt);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is made at tap time from rec's end date, which the bind fills only
                // for finished sleeps.
                if (rec.getTitle_id() == RecContract.RecEntry.SLEEP) {
                    if (rec.getEndDate() == null || rec.getEndDate().isEmpty()) {
                        delegate.getLastSleep();
                    } else {
                        delegate.showEditRecordDialog(rec);
                    }
                } else {
                    delegate.showEditRecordDialog(rec);
                }
            }
        });

    }

    /**
     * Maps a title id to its localized name; an unknown id gives an empty string.
     */
    private String titleIdToString(int rec_title_id) {
        String title = "";
        switch (rec_title_id) {
            case RecContract.RecEntry.LEFT_BREAST:
                title = context.getResources().getString(R.string.left_breast);
                break;
            case RecContract.RecEntry.RIGHT_BREAST:
                title = context.getResources().getString(R.string.right_breast);
                break;
            case RecContract.RecEntry.BOTTLE:
                title = context.getResources().getString(R.string.bottle);
                break;
            case RecContract.RecEntry.SOLIDS:
                title = context.getResources().getString(R.string.solids);
                break;
            case RecContract.RecEntry.DIAPER_WET:
                title = context.getResources().getString(R.string.wet_diaper);
                break;
            case RecContract.RecEntry.DIAPER_DIRTY:
                title = context.getResources().getString(R.string.dirty_diaper);
                break;
            case RecContract.RecEntry.BOTH_BREASTS:
                title = context.getResources().getString(R.string.both_breasts);
                break;
            case RecContract.RecEntry.SLEEP:
                title = context.getResources().getString(R.string.sleeping);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Formats seconds as two-digit minutes and seconds, adding an hours prefix only from one hour
     * up. So 3725 gives "1:02:05" and 125 gives "02:05".
     */
    private String secondsToTimerStr(int durat) {
        int hours = durat / 3600;
        int minutes = (durat % 3600) / 60;
        int seconds = durat % 60;

        String h_str = "";
        String m_str = "";
        String s_str = "";

        if (hours > 0) {
            h_str = hours + ":";
        }
        if (minutes < 10) {
            m_str = "0" + Integer.toString(minutes);
        } else {
            m_str = Integer.toString(minutes);
        }
        if (seconds < 10) {
            s_str = "0" + Integer.toString(seconds);
        } else {
            s_str = Integer.toString(seconds);
        }
        return h_str + m_str + ":" + s_str;
    }

    /**
     * Gives hours and minutes followed by the hour and minute resource words, dropping leftover
     * seconds. 29700 gives 8 hours 15 minutes, and 3600 gives 1 hour 0 minutes.
     */
    private String secondsToHourMinStr(int seconds) {
        String hourStr = context.getResources().getString(R.string.hour);
        String minuteStr = context.getResources().getString(R.string.minute);

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;

        String h_str = "";
        String m_str = "";

        if (hours > 0) {
            h_str = hours + " " + hourStr + " ";
        }
        // Minutes 1 to 9 get a leading zero, as in 05, while zero stays a single 0.
        if (minutes < 10 && minutes > 0) {
            m_str = "0" + Integer.toString(minutes) + " " + minuteStr;
        } else {
            m_str = Integer.toString(minutes) + " " + minuteStr;
        }

        return h_str + m_str;
    }
}
