/*
 * onCreateDialog builds the whole form: it reads the record and clock style from the arguments,
 * fills the fields from the record or the current time, and wires pickers that rewrite the date
 * and time fields through the same formatters. saveRecord, run by the positive button, parses
 * those fields back and hands a new HealthRecord to DBOperations, copying the old id when editing;
 * Delete goes to DBOperations directly after a second question. The displayed text is the only
 * state that setup, pickers and save share, so all of them must use the same formatters.
 */
package com.gmail.bigmeapps.feedinganddiapers.healthcareactivitypackage;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.gmail.bigmeapps.feedinganddiapers.MainActivity;
import com.gmail.bigmeapps.feedinganddiapers.R;
import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.HealthRecord;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;
import com.google.android.material.textfield.TextInputEditText;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Dialog to add a health record, or with a record given, to edit or delete it. The temperature
 * field is in the unit of the checked button; it is saved in Celsius. Results reach mListener
 * through DBOperations.
 */
public class HealthRecordDialogFragment extends AppCompatDialogFragment {

    private TextInputEditText dateEt;
    private TextInputEditText timeEt;
    private TextInputEditText medicineEt;
    private TextInputEditText doseEt;
    private TextInputEditText temperatureEt;
    private TextInputEditText vaccineEt;
    private TextInputEditText noteEt;
    private AppCompatRadioButton fahrenheitRb;
    private DBOperations.HealthCareActivityAsyncResponse mListener;
    private HealthRecord rec;
    /**
     * These format the date and time fields for display and also read them back; text written with
     * one formatter is parsed with that same formatter in the pickers and in saveRecord.
     */
    private DateTimeFormatter dateFormatter, timeFormatter;
    private boolean is24Hour;

    /**
     * Only the record and the clock flag go into the arguments; the listener and formatters live
     * in fields and are null in a fragment the system recreates.
     */
    public static HealthRecordDialogFragment newInstance(DBOperations.HealthCareActivityAsyncResponse listener,
                                                         HealthRecord rec,
                                                         DateTimeFormatter dateFormatter,
                                                         DateTimeFormatter timeFormatter,
                                                         boolean is24Hour) {
        HealthRecordDialogFragment fragment = new HealthRecordDialogFragment();
        fragment.mListener = listener;
        Bundle args = new Bundle();
        // A null record is stored too, and it marks the dialog as one for a new record.
        args.putSerializable("rec", rec);
        args.putBoolean("is24Hour", is24Hour);
        fragment.setArguments(args);
        fragment.dateFormatter = dateFormatter;
        fragment.timeFormatter = timeFormatter;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The record and the flag come from the arguments, which a fragment the system recreates
        // gets back; its formatters are then made for the flag and its listener is the activity.
        rec = (HealthRecord) getArguments().getSerializable("rec");
        is24Hour = getArguments().getBoolean("is24Hour");
        if (dateFormatter == null) dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        if (timeFormatter == null) timeFormatter = AppUtils.getTimeFormatter(is24Hour);
        // The hosting activity must implement the response interface, or this cast throws
        // ClassCastException.
        if (mListener == null) mListener = (DBOperations.HealthCareActivityAsyncResponse) getActivity();
        // Inflated without a parent; the AlertDialog built below takes the view through setView.
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_health_record, null);
        dateEt = root.findViewById(R.id.health_date_et);
        timeEt = root.findViewById(R.id.health_time_et);
        medicineEt = root.findViewById(R.id.health_medicine_et);
        doseEt = root.findViewById(R.id.health_dose_et);
        temperatureEt = root.findViewById(R.id.health_temperature_et);
        vaccineEt = root.findViewById(R.id.health_vaccine_et);
        noteEt = root.findViewById(R.id.health_note_et);
        AppCompatRadioButton celsiusRb = root.findViewById(R.id.health_celsius_rb);
        fahrenheitRb = root.findViewById(R.id.health_fahrenheit_rb);
        // The button starts on the unit last saved, the same preference the activity reads to
        // convert temperatures.
        if (PersistentStorage.getInstance(getContext()).getBooleanProperty(PersistentStorage.IS_FAHRENHEIT)) {
            fahrenheitRb.setChecked(true);
        } else {
            celsiusRb.setChecked(true);
        }

        // A new record starts now; an edited one shows its values, the temperature already in
        // the chosen unit. Dose and temperature of zero or less mean none.
        if (rec == null) {
            ZonedDateTime currDate = ZonedDateTime.now(ZoneId.systemDefault());
            dateEt.setText(currDate.toLocalDate().format(dateFormatter));
            timeEt.setText(currDate.toLocalTime().format(timeFormatter));
        } else {
            // The record holds ISO text written by saveRecord, so the default parsers read it, for
            // example a time of 14:05 from LocalTime.toString, which is then shown in the user's
            // format.
            dateEt.setText(LocalDate.parse(rec.getDate()).format(dateFormatter));
            timeEt.setText(LocalTime.parse(rec.getTime()).format(timeFormatter));
            medicineEt.setText(rec.getDrugName());
            // String.valueOf shows a dose of 2 as 2.0.
            if (rec.getDose() > 0) doseEt.setText(String.valueOf(rec.getDose()));
            if (rec.getTemperature() > 0) temperatureEt.setText(String.valueOf(rec.getTemperature()));
            vaccineEt.setText(rec.getVaccineName());
            noteEt.setText(rec.getNote());
        }

        dateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DatePickerDialog counts months from 0 while LocalDate counts from 1.
                LocalDate currDate = LocalDate.parse(dateEt.getText().toString(), dateFormatter);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // For example, the picker reports December as 11, which becomes month 12.
                        dateEt.setText(LocalDate.of(year, month + 1, day).format(dateFormatter));
                    }
                }, currDate.getYear(), currDate.getMonthValue() - 1, currDate.getDayOfMonth());
                // Dates after today cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        timeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field text was written with timeFormatter, so it parses back with it.
                LocalTime currTime = LocalTime.parse(timeEt.getText().toString(), timeFormatter);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        timeEt.setText(LocalTime.of(hour, minute).format(timeFormatter));
                    }
                }, currTime.getHour(), currTime.getMinute(), is24Hour);
                timePickerDialog.show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(rec == null ? R.string.health_new_record : R.string.health_edit_record)
                .setView(root)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel closes the dialog without saving anything.
                        getDialog().cancel();
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The form's views are read here, before the dialog closes itself after
                        // the button press.
                        saveRecord();
                    }
                });
        // Only an existing record has an id to delete, so only the edit dialog gets Delete.
        if (rec != null) {
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Delete asks again; only the positive button deletes. The context is kept
                    // because this dialog fragment is gone by the time the question is answered.
                    final Context context = getContext();
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.delete_entry)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The stored id selects the row; the listener given here is
                                    // the one DBOperations reports the deletion to.
                                    new DBOperations(context, mListener).deleteHealthRecord(rec.get_id());
                                }
                            })
                            .show();
                }
            });
        }
        return builder.create();
    }

    // Stores the unit choice, then adds or updates the record with the temperature in Celsius.
    private void saveRecord() {
        // The choice is stored even when the temperature field is empty.
        boolean isFahrenheit = fahrenheitRb.isChecked();
        // Stored before saving, so the activity applies the new unit on its next load of records.
        PersistentStorage.getInstance(getContext()).addBooleanProperty(PersistentStorage.IS_FAHRENHEIT, isFahrenheit);
        HealthRecord healthRecord = new HealthRecord();
        healthRecord.setBaby_id(MainActivity.current_baby_id);
        // Turns the shown localized date and time back into ISO text, the form the edit path reads
        // with the default parsers.
        healthRecord.setDate(LocalDate.parse(dateEt.getText().toString(), dateFormatter).toString());
        healthRecord.setTime(LocalTime.parse(timeEt.getText().toString(), timeFormatter).toString());
        healthRecord.setDrugName(medicineEt.getText().toString().trim());
        String dose = doseEt.getText().toString().trim();
        // An empty field leaves the dose unset.
        if (!dose.isEmpty()) healthRecord.setDose(Double.parseDouble(dose));
        String temperature = temperatureEt.getText().toString().trim();
        if (!temperature.isEmpty()) {
            double value = Double.parseDouble(temperature);
            // Example: 99 entered in Fahrenheit is stored as 37.22; the activity turns that into
            // 98.996, rounded to 99.0 for display.
            healthRecord.setTemperature(isFahrenheit ? HealthCareActivity.toCelsius(value) : value);
        }
        healthRecord.setVaccineName(vaccineEt.getText().toString().trim());
        healthRecord.setNote(noteEt.getText().toString().trim());
        DBOperations dbOperations = new DBOperations(getContext(), mListener);
        if (rec == null) {
            // A null record means the dialog was opened for a new entry.
            dbOperations.addHealthRecord(healthRecord);
        } else {
            // The copied id makes the update replace the edited row rather than add one.
            healthRecord.set_id(rec.get_id());
            dbOperations.updateHealthRecord(healthRecord);
        }
    }
}
