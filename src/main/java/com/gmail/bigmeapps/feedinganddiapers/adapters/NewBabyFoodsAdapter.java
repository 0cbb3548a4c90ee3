/*
 * Binds rows of newly introduced foods from a cursor into cards that show the product name, the
 * introduction date and time, an allergy checkbox with its own date and time, and an optional
 * note. Each bind builds a Food from the row. A card tap hands that Food to the delegate, and each
 * checkbox toggle sends the delegate a new Food with the changed allergy fields. Dates and times
 * are stored as ISO text in the cursor. They are shown with a short localized date format and a
 * 12- or 24-hour time format fixed when the adapter is built.
 */
package com.gmail.bigmeapps.feedinganddiapers.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.MainActivity;
import com.gmail.bigmeapps.feedinganddiapers.R;
import com.gmail.bigmeapps.feedinganddiapers.data.Food;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class NewBabyFoodsAdapter extends RecyclerViewCursorAdapter<NewBabyFoodsAdapter.ViewHolder> {
    private DateTimeFormatter dateFormatter;
    /**
     * Picked once in the constructor from the device's 24-hour setting; a later change to that
     * setting is not seen by this adapter.
     */
    private DateTimeFormatter timeFormatter;
    private NewBabyFoodsAdapterResponse delegate;
    /**
     * When true, every Food built here gets the MOMMY id rather than the currently selected baby's
     * id.
     */
    private boolean isMommy;

    /**
     * Callbacks to the screen that owns the list: showEditFoodDialog on a card tap, updateFood
     * each time the allergy box is toggled.
     */
    public interface NewBabyFoodsAdapterResponse {
        void showEditFoodDialog(Food food);
        void updateFood(Food food);
    }

    public NewBabyFoodsAdapter(Context context, NewBabyFoodsAdapterResponse delegate, Cursor cursor, boolean isMommy) {
        super(cursor);
        this.delegate = delegate;
        this.dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        this.timeFormatter = AppUtils.getTimeFormatter(DateFormat.is24HourFormat(context));
        this.isMommy = isMommy;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView productNameTv;
        TextView productDateTv;
        TextView productTimeTv;
        AppCompatCheckBox allergyCheck;
        TextView allergyDateTv;
        TextView allergyTimeTv;
        TextView noteTv;

        ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.new_food_cv);
            productNameTv = itemView.findViewById(R.id.product_name);
            productDateTv = itemView.findViewById(R.id.product_date);
            productTimeTv = itemView.findViewById(R.id.product_time);
            allergyCheck = itemView.findViewById(R.id.allergy_check_box);
            allergyDateTv = itemView.findViewById(R.id.allergy_date);
            allergyTimeTv = itemView.findViewById(R.id.allergy_time);
            noteTv = itemView.findViewById(R.id.food_note_tv);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.new_baby_foods_rv_item, viewGroup, false);
        return new NewBabyFoodsAdapter.ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, Cursor cursor) {
        // Columns are looked up by name on every bind. Dates and times are ISO text, so the parse
        // calls below throw if a value is null or in another form.
        String product_name = cursor.getString(cursor.getColumnIndex("product_name"));
        String date_of_intro = cursor.getString(cursor.getColumnIndex("date_of_introduction"));
        String time_of_intro = cursor.getString(cursor.getColumnIndex("time_of_introduction"));
        int allergy_state = cursor.getInt(cursor.getColumnIndex("allergy_state"));
        String allergy_date = cursor.getString(cursor.getColumnIndex("date_of_allergy"));
        String allergy_time = cursor.getString(cursor.getColumnIndex("time_of_allergy"));
        String spare_foods = cursor.getString(cursor.getColumnIndex("spare_foods"));


        holder.productNameTv.setText(product_name);

        LocalDate date = LocalDate.parse(date_of_intro);
        holder.productDateTv.setText(date.format(dateFormatter));
        LocalTime time = LocalTime.parse(time_of_intro);
        holder.productTimeTv.setText(time.format(timeFormatter));

        // Detach the previous item's listener so rebinding a recycled view doesn't update that item
        holder.allergyCheck.setOnCheckedChangeListener(null);
        // The box is set only after the listener has been detached, so restoring the stored state
        // does not call updateFood. The allergy date and time are parsed only for flagged rows,
        // since they may be absent otherwise.
        if (allergy_state == RecContract.NewFoodEntry.TRUE) {
            holder.allergyCheck.setChecked(true);
            date = LocalDate.parse(allergy_date);
            holder.allergyDateTv.setText(date.format(dateFormatter));
            time = LocalTime.parse(allergy_time);
            holder.allergyTimeTv.setText(time.format(timeFormatter));

        } else {
            // Blanking the fields keeps a recycled card from still showing the allergy time of the
            // row it held before.
            holder.allergyCheck.setChecked(false);
            holder.allergyDateTv.setText("");
            holder.allergyTimeTv.setText("");
        }

        final int f_id = cursor.getInt(cursor.getColumnIndex("_id"));
        int baby_id;
        if (isMommy) {
            baby_id = RecContract.NewFoodEntry.MOMMY;
        } else {
            baby_id = MainActivity.current_baby_id;
        }

        Food f;
        if (allergy_state == RecContract.NewFoodEntry.TRUE) {
            f = new Food(f_id, baby_id, product_name, date_of_intro, time_of_intro, true, allergy_date, allergy_time);
        } else {
            // The stored allergy date and time are passed through unchanged even when the flag is
            // false.
            f = new Food(f_id, baby_id, product_name, date_of_intro, time_of_intro, false, allergy_date, allergy_time);
        }

        // A null note becomes empty and whitespace is trimmed, so "  spinach " shows as "spinach".
        // A blank note hides the view and is saved on the Food as empty.
        String n = "";

        if (spare_foods != null) {
            n = spare_foods.trim();
        }
        if (!n.isEmpty()) {
            holder.noteTv.setVisibility(View.VISIBLE);
            holder.noteTv.setText(n);
        } else {
            holder.noteTv.setVisibility(View.GONE);
        }

        f.setNote(n);

        // finalF is the bind-time state captured by both listeners; each toggle derives its update
        // from it, not from an earlier toggle.
        final Food finalF = new Food(f);


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.showEditFoodDialog(finalF);
            }
        });


        holder.allergyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stamps the current date and time in the system zone and shows them. It
                // stores them through toString as ISO text, which LocalDate.parse and
                // LocalTime.parse read back on the next bind.
                if (isChecked) {
                    ZonedDateTime zonedNow = ZonedDateTime.now(ZoneId.systemDefault());
                    LocalDate date = zonedNow.toLocalDate();
                    LocalTime time = zonedNow.toLocalTime();

                    holder.allergyDateTv.setText(date.format(dateFormatter));
                    holder.allergyTimeTv.setText(time.format(timeFormatter));

                    Food updatedF = new Food(finalF);
                    updatedF.setAllergy(true);
                    updatedF.setAllergy_date(date.toString());
                    updatedF.setAllergy_time(time.toString());

                    delegate.updateFood(updatedF);

                } else {
                    // Unchecking clears the shown fields and sets the allergy date and time to
                    // null, matching the unflagged branch of the bind.
                    holder.allergyDateTv.setText("");
                    holder.allergyTimeTv.setText("");

                    Food updatedF = new Food(finalF);
                    updatedF.setAllergy(false);
                    updatedF.setAllergy_date(null);
                    updatedF.setAllergy_time(null);

                    delegate.updateFood(updatedF);
                }
            }
        });
    }
}
