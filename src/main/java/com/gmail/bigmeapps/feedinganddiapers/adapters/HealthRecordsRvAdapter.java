/*
 * A RecyclerView adapter, built on a Cursor, for health records. For each row it reads the columns
 * by name, formats the ISO date and time, and shows the medicine, temperature, vaccine and note
 * sections only when each has a value. It also builds a HealthRecord from the same values, which a
 * tap on the card hands to the delegate for editing. Every section is set to VISIBLE or GONE on
 * each bind, so a recycled card does not keep another row's sections.
 */
package com.gmail.bigmeapps.feedinganddiapers.adapters;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.MainActivity;
import com.gmail.bigmeapps.feedinganddiapers.R;
import com.gmail.bigmeapps.feedinganddiapers.data.HealthRecord;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class HealthRecordsRvAdapter extends RecyclerViewCursorAdapter<HealthRecordsRvAdapter.ViewHolder> {
    private HealthRecordsRvAdapterResponse delegate;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;

    /**
     * Implemented by the host screen, which receives the tapped row's record for editing.
     */
    public interface HealthRecordsRvAdapterResponse {
        void showEditHealthRecordDialog(HealthRecord rec);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        View medsLayout;
        TextView drugNameTv;
        TextView doseTv;
        View tempLayout;
        TextView tempTv;
        View vaccineLayout;
        TextView vaccineNameTv;
        View noteLayout;
        TextView noteTv;
        TextView dateTv;
        TextView timeTv;

        ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.health_rec_card);
            medsLayout = v.findViewById(R.id.meds_layout);
            drugNameTv = v.findViewById(R.id.medicine_name_tv);
            doseTv = v.findViewById(R.id.medicine_dose_tv);
            tempLayout = v.findViewById(R.id.temperature_layout);
            tempTv = v.findViewById(R.id.temp_tv);
            vaccineLayout = v.findViewById(R.id.vaccine_layout);
            vaccineNameTv = v.findViewById(R.id.vaccine_name_tv);
            noteLayout = v.findViewById(R.id.health_note_layout);
            noteTv = v.findViewById(R.id.health_note_tv);
            dateTv = v.findViewById(R.id.health_rec_date_tv);
            timeTv = v.findViewById(R.id.health_rec_time_tv);
        }
    }

    /**
     * The cursor goes to the parent adapter; the formatters are supplied by the caller.
     */
    public HealthRecordsRvAdapter(HealthRecordsRvAdapterResponse delegate, Cursor cursor, DateTimeFormatter dateFormatter, DateTimeFormatter timeFormatter) {
        super(cursor);
        this.delegate = delegate;
        this.dateFormatter = dateFormatter;
        this.timeFormatter = timeFormatter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.health_rec_recyclerview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        // Columns are looked up by name, so the cursor's query must include each of these names.
        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        String medicineName = cursor.getString(cursor.getColumnIndex("medicine_name"));
        double dose = cursor.getDouble(cursor.getColumnIndex("dose"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String time = cursor.getString(cursor.getColumnIndex("time"));
        double temp = cursor.getDouble(cursor.getColumnIndex("temperature"));
        String vaccineName = cursor.getString(cursor.getColumnIndex("vaccine_name"));
        String note = cursor.getString(cursor.getColumnIndex("note"));
        // The baby id comes from MainActivity.current_baby_id, not from the row.
        final HealthRecord healthRecord = new HealthRecord();
        healthRecord.set_id(_id);
        healthRecord.setBaby_id(MainActivity.current_baby_id);
        healthRecord.setDate(date);
        healthRecord.setTime(time);

        // Date and time are stored as ISO text, such as "14:30", and are reformatted for display.
        LocalDate localDate = LocalDate.parse(date);
        holder.dateTv.setText(localDate.format(dateFormatter));
        LocalTime localTime = LocalTime.parse(time);
        holder.timeTv.setText(localTime.format(timeFormatter));

        // A null or whitespace-only name counts as absent. The trimmed name, or "", is what goes
        // into the record.
        if (medicineName == null) {
            medicineName = "";
        } else {
            medicineName = medicineName.trim();
        }
        if (!medicineName.isEmpty()) {
            holder.medsLayout.setVisibility(View.VISIBLE);
            holder.drugNameTv.setText(medicineName);

            // A dose of zero or less shows "-", and the record's dose is left unset.
            if (dose > 0) {
                // Whole doses are shown without a fractional part
                if ((dose * 10) % 10 == 0) {
                    holder.doseTv.setText(String.valueOf((int) dose));
                } else {
                    holder.doseTv.setText(String.valueOf(dose));
                }
                healthRecord.setDose(dose);
            } else {
                holder.doseTv.setText("-");
            }

        } else {
            holder.medsLayout.setVisibility(View.GONE);
        }
        healthRecord.setDrugName(medicineName);

        // A temperature of zero or less hides the section. Otherwise the raw double is shown, for
        // example 37.5.
        if (temp > 0) {
            holder.tempLayout.setVisibility(View.VISIBLE);
            holder.tempTv.setText(String.valueOf(temp));
            healthRecord.setTemperature(temp);
        } else {
            holder.tempLayout.setVisibility(View.GONE);
        }

        // Vaccine name follows the same null-and-trim rule as the medicine name.
        if (vaccineName == null) {
            vaccineName = "";
        } else {
            vaccineName = vaccineName.trim();
        }
        if (!vaccineName.isEmpty()) {
            holder.vaccineLayout.setVisibility(View.VISIBLE);
            holder.vaccineNameTv.setText(vaccineName);
        } else {
            holder.vaccineLayout.setVisibility(View.GONE);
        }
        healthRecord.setVaccineName(vaccineName);

        // The note follows the same rule, and the trimmed text is kept in the record.
        if (note == null) {
            note = "";
        } else {
            note = note.trim();
        }
        if (!note.isEmpty()) {
            holder.noteLayout.setVisibility(View.VISIBLE);
            holder.noteTv.setText(note);
        } else {
            holder.noteLayout.setVisibility(View.GONE);
        }
        healthRecord.setNote(note);

        // The listener is replaced on each bind, so a click always sends the record built for this
        // row.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.showEditHealthRecordDialog(healthRecord);
            }
        });
    }
}
