/*
 * Shows a dialog for editing or deleting one stored feeding, diaper or sleep record, and writes
 * the result through DBOperations. The record and the 24-hour flag travel in the fragment
 * arguments. The callback delegate and the formatters are set by the factory methods, or rebuilt
 * in onCreateDialog when they are missing. A spinner picks the record type and decides which input
 * group is visible, and the Save handler reads only that group. Sleep records use separate start
 * and end fields, which validateSleepPeriod checks against the current time, a running sleep timer
 * held in MainActivity and a 24-hour limit.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.data.Record;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Edits an existing Record in a dialog and reports the change through one of two DBOperations
 * callback types, depending on which screen opened it.
 */
public class EditRecordDialogFragment extends AppCompatDialogFragment {

    private TextInputLayout startDateWrapper;
    private TextInputEditText startDateEt;
    private TextInputLayout startTimeWrapper;
    private TextInputEditText startTimeEt;
    private TextInputLayout endDateWrapper;
    private TextInputEditText endDateEt;
    private TextInputLayout endTimeWrapper;
    private TextInputEditText endTimeEt;
    private TextView errorTv;
    private LinearLayout allNotSleepLayout;
    private LinearLayout sleepLayout;

    /**
     * Deserialized copy of the record being edited; the spinner, the date and time fields and both
     * delete paths read it, and Save writes the form values back into it before passing it to
     * updateRecord.
     */
    private Record record;
    /**
     * Type constant chosen in the spinner. It starts as the record's own title id and is copied
     * into the record only when Save is pressed, so cancelling leaves the record's type untouched.
     */
    private int editTitle;
    private TextInputEditText dateEt;
    private TextInputEditText timeEt;
    private LinearLayout durationEtLayout;
    private EditText durationEt;
    private LinearLayout leftDurLayout;
    private EditText leftDurEt;
    private LinearLayout rightDurLayout;
    private EditText rightDurEt;
    private LinearLayout quantityLayout;
    private EditText quantityEt;
    private TextInputEditText noteEt;
    /**
     * At most one of the two delegates is set by a factory method; every place that builds
     * DBOperations checks delegateMainFragment first.
     */
    private DBOperations.RecordsRecyclerViewAsyncResponse delegateRecycler;
    private DBOperations.MainFragmentAsyncResponse delegateMainFragment;
    private DBOperations dbOperations;
    /**
     * Formatters used both to show and to parse back the date and time fields, so the text in
     * every field must stay in the format of these exact instances.
     */
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;

    private boolean is24Hour;
    /**
     * Spinner icons indexed by spinner position, not by type constant, so this array needs one
     * entry for every entry in the spinner string array.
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
     * Tint colours for the spinner icons, indexed by position in the same way as imageArray.
     */
    private Integer[] colorArray = {
            R.color.purple_400_accent,
            R.color.purple_400_accent,
            R.color.pink_primary,
            R.color.teal,
            R.color.amber,
            R.color.brown_primary,
            R.color.purple_primary,
            R.color.indigo_dark
    };

    /**
     * Factory for the records-list screen. Only the record and the flag go into the arguments
     * bundle; the delegate and formatters are plain fields, so a recreated fragment loses them and
     * falls back in onCreateDialog.
     */
    public static EditRecordDialogFragment newInstance(Record record, DBOperations.RecordsRecyclerViewAsyncResponse delegateRecycler, DateTimeFormatter dateFormatter, DateTimeFormatter timeFormatter, boolean is24Hour) {
        EditRecordDialogFragment recDialogFragment = new EditRecordDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("record", record);
        args.putBoolean("is24Hour", is24Hour);
        recDialogFragment.setArguments(args);
        recDialogFragment.delegateRecycler = delegateRecycler;
        recDialogFragment.dateFormatter = dateFormatter;
        recDialogFragment.timeFormatter = timeFormatter;
        return recDialogFragment;
    }

    /**
     * Same as the other factory but for the main screen's callback type; the two differ only in
     * which delegate field they fill.
     */
    public static EditRecordDialogFragment newInstance(Record record, DBOperations.MainFragmentAsyncResponse delegateMainFragment, DateTimeFormatter dateFormatter, DateTimeFormatter timeFormatter, boolean is24Hour) {
        EditRecordDialogFragment recDialogFragment = new EditRecordDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("record", record);
        args.putBoolean("is24Hour", is24Hour);
        recDialogFragment.setArguments(args);
        recDialogFragment.delegateMainFragment = delegateMainFragment;
        recDialogFragment.dateFormatter = dateFormatter;
        recDialogFragment.timeFormatter = timeFormatter;
        return recDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The record and the flag come from the arguments, which a fragment the system recreates
        // gets back; its delegate is then the screen that shows it.
        record = (Record) getArguments().getSerializable("record");
        // The record's title id is used below directly as the spinner position, so the
        // position-to-constant table in the listener must agree with the constants' values for a
        // record's type to be selected again.
        editTitle = record.getTitle_id();
        is24Hour = getArguments().getBoolean("is24Hour");
        // When neither delegate was restored, the parent fragment is taken as the delegate: the
        // main-screen type if it implements it, otherwise it is cast to the records-list type.
        if (delegateMainFragment == null && delegateRecycler == null) {
            if (getParentFragment() instanceof DBOperations.MainFragmentAsyncResponse)
                delegateMainFragment = (DBOperations.MainFragmentAsyncResponse) getParentFragment();
            else delegateRecycler = (DBOperations.RecordsRecyclerViewAsyncResponse) getParentFragment();
        }

        String[] editRecEntries = getResources().getStringArray(R.array.spinner_entries);

        PersistentStorage ps = PersistentStorage.getInstance(getContext());
        // A value of -1 is treated below as "no unit chosen yet".
        int bottleUnits = ps.getIntProperty("bottle_units");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_add_edit_record, null);

        allNotSleepLayout = view.findViewById(R.id.all_not_sleep_layout);
        sleepLayout = view.findViewById(R.id.sleep_item_layout);
        errorTv = view.findViewById(R.id.sleep_error_tv);
        startDateWrapper = view.findViewById(R.id.sleep_start_date_til);
        startTimeWrapper = view.findViewById(R.id.sleep_start_time_til);
        endDateWrapper = view.findViewById(R.id.sleep_end_date_til);
        endTimeWrapper = view.findViewById(R.id.sleep_end_time_til);
        startDateEt = view.findViewById(R.id.sleep_start_date_et);
        startTimeEt = view.findViewById(R.id.sleep_start_time_et);
        endDateEt = view.findViewById(R.id.sleep_end_date_et);
        endTimeEt = view.findViewById(R.id.sleep_end_time_et);
        // Fallbacks for a recreated fragment: the date becomes the short localized style, and the
        // time format depends on the is24Hour flag read above.
        if (dateFormatter == null) dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        if (timeFormatter == null) timeFormatter = AppUtils.getTimeFormatter(is24Hour);
        // Must run after the four sleep fields and both formatters are ready, since it fills the
        // fields and attaches their picker listeners.
        manageSleepLayoutItems();

        durationEtLayout = view.findViewById(R.id.duration_et_layout);
        durationEt = view.findViewById(R.id.duration_et);
        leftDurLayout = view.findViewById(R.id.left_dur_layout);
        leftDurEt = view.findViewById(R.id.left_dur_et);
        rightDurLayout = view.findViewById(R.id.right_dur_layout);
        rightDurEt = view.findViewById(R.id.right_dur_et);
        quantityLayout = view.findViewById(R.id.quantity_layout);
        quantityEt = view.findViewById(R.id.quantity_et);
        noteEt = view.findViewById(R.id.note_et);

        String note = record.getNote();
        // A null or empty note leaves the field blank instead of writing text into it.
        if (note != null) if (!note.isEmpty()) noteEt.setText(note);

        TextView unitsTv = view.findViewById(R.id.units_tv);
        String unitsStr = "";
        // The first time no unit is stored, millilitres are saved as the default, so later dialogs
        // find a real value.
        if (bottleUnits == -1) {
            ps.addIntProperty("bottle_units", AccountSettingsActivity.ML);
            bottleUnits = AccountSettingsActivity.ML;
        }
        switch (bottleUnits) {
            case AccountSettingsActivity.ML:
                // Millilitres accept only whole numbers, while fluid ounces also accept a decimal
                // point, which matches how the quantity is shown in the bottle case below.
                quantityEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                unitsStr = getContext().getResources().getString(R.string.ml_str);
                break;
            case AccountSettingsActivity.FL_OZ:
                quantityEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                unitsStr = getContext().getResources().getString(R.string.oz_str);
                break;
        }
        unitsTv.setText(unitsStr);
        AppCompatSpinner spinner = view.findViewById(R.id.rec_spinner);

        // Copied into a final local so the anonymous spinner listener can read it.
        final int bottleUnitsFinal = bottleUnits;

        SpinnerAdapter adapter = new SpinnerAdapter(getContext(), R.layout.rec_spinner_item, editRecEntries, imageArray);
        spinner.setAdapter(adapter);
        // Each selection sets editTitle, switches between the sleep and non-sleep containers, and
        // shows only the input group the Save handler will read. Fields are prefilled from the
        // stored record, so switching types back and forth restores the stored values.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        setSleepLayout(false);
                        editTitle = RecContract.RecEntry.LEFT_BREAST;
                        durationEtLayout.setVisibility(View.VISIBLE);
                        // Durations are stored in seconds and shown in whole minutes; 930 seconds
                        // shows as 15 because the integer division drops the remaining 30 seconds.
                        if (record.getDurLeft() > 0) {
                            int mins = record.getDurLeft() / 60;
                            durationEt.setText(String.valueOf(mins));
                        }
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        setSleepLayout(false);
                        editTitle = RecContract.RecEntry.RIGHT_BREAST;
                        durationEtLayout.setVisibility(View.VISIBLE);
                        if (record.getDurRight() > 0) {
                            int mins = record.getDurRight() / 60;
                            durationEt.setText(String.valueOf(mins));
                        }
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        setSleepLayout(false);
                        editTitle = RecContract.RecEntry.BOTTLE;
                        durationEtLayout.setVisibility(View.GONE);
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.VISIBLE);
                        // Millilitres are shown without the fraction (120.0 shows as 120), fluid
                        // ounces with it (4.5 stays 4.5); a zero quantity leaves the field empty.
                        double quantity = record.getQuantity();
                        if (quantity > 0) {
                            switch (bottleUnitsFinal) {
                                case AccountSettingsActivity.ML:
                                    quantityEt.setText(String.valueOf((int) quantity));
                                    break;
                                case AccountSettingsActivity.FL_OZ:
                                    quantityEt.setText(String.valueOf(quantity));
                                    break;
                            }
                        }
                        break;
                    case 3:
                        setSleepLayout(false);
                        editTitle = RecContract.RecEntry.SOLIDS;
                        durationEtLayout.setVisibility(View.GONE);
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                        setSleepLayout(false);
                        editTitle = RecContract.RecEntry.DIAPER_WET;
                        durationEtLayout.setVisibility(View.GONE);
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 5:
                        setSleepLayout(false);
                        editTitle = RecContract.RecEntry.DIAPER_DIRTY;
                        durationEtLayout.setVisibility(View.GONE);
                        leftDurLayout.setVisibility(View.GONE);
                        rightDurLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 6:
                        // Both breasts use the separate left and right minute fields instead of
                        // the single duration field, which is what the Save handler checks to tell
                        // the cases apart.
                        setSleepLayout(false);
                        editTitle = RecContract.RecEntry.BOTH_BREASTS;
                        durationEtLayout.setVisibility(View.GONE);
                        quantityLayout.setVisibility(View.GONE);
                        leftDurLayout.setVisibility(View.VISIBLE);
                        if (record.getDurLeft() > 0) {
                            int mins = record.getDurLeft() / 60;
                            leftDurEt.setText(String.valueOf(mins));
                        }
                        rightDurLayout.setVisibility(View.VISIBLE);
                        if (record.getDurRight() > 0) {
                            int mins = record.getDurRight() / 60;
                            rightDurEt.setText(String.valueOf(mins));
                        }
                        break;
                    case 7:
                        editTitle = RecContract.RecEntry.SLEEP;
                        setSleepLayout(true);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        try {
            // Setting the selection fires onItemSelected, which sets up the visible fields for the
            // record's type before the dialog is shown.
            spinner.setSelection(editTitle);
        } catch (NullPointerException npe) {
            spinner.setSelection(0);
        }

        dateEt = view.findViewById(R.id.date);
        timeEt = view.findViewById(R.id.time);

        //Set date to editText from record, if avaliable. Or if it is a new record - set current date
        try {
            // Stored dates and times are ISO text and are parsed without a formatter here, then
            // shown in the localized format; Save converts them back with toString.
            LocalDate date = LocalDate.parse(record.getDate());
            dateEt.setText(date.format(dateFormatter));
        } catch (NullPointerException e) {
            dateEt.setText(ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().format(dateFormatter));
        }
        try {
            LocalTime time = LocalTime.parse(record.getTime());
            timeEt.setText(time.format(timeFormatter));
        } catch (NullPointerException e) {
            timeEt.setText(ZonedDateTime.now(ZoneId.systemDefault()).toLocalTime().format(timeFormatter));
        }
        dateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is parsed back with the same formatter so the picker opens on the
                // date shown. DatePickerDialog months count from zero, hence the minus one here
                // and the plus one in the callback.
                LocalDate localDate = LocalDate.parse(dateEt.getText().toString(), dateFormatter);
                int year = localDate.getYear();
                int month = localDate.getMonthValue() - 1;
                int day = localDate.getDayOfMonth();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        LocalDate pickedDate = LocalDate.of(year, month + 1, dayOfMonth);
                        dateEt.setText(pickedDate.format(dateFormatter));
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        timeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker on the time currently shown and uses the same 12- or 24-hour
                // mode as the formatter.
                LocalTime localTime = LocalTime.parse(timeEt.getText().toString(), timeFormatter);
                int hour = localTime.getHour();
                int minute = localTime.getMinute();
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        LocalTime pickedTime = LocalTime.of(hourOfDay, minute);
                        timeEt.setText(pickedTime.format(timeFormatter));
                    }
                }, hour, minute, is24Hour);
                timePickerDialog.show();
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.edit_delete_record);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().cancel();
            }
        });

        // Delete first captures the main screen's remembered "last" date, time and type for the
        // record's group, then asks for confirmation before removing anything.
        alertDialogBuilder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Values of the last record of this type, used to check whether the last record is being deleted
                String savedDate;
                String savedTime;
                String feedingOrDiapers;
                int savedTitle;
                switch (record.getTitle_id()) {
                    //Feeding records
                    case RecContract.RecEntry.LEFT_BREAST:
                    case RecContract.RecEntry.RIGHT_BREAST:
                    case RecContract.RecEntry.BOTTLE:
                    case RecContract.RecEntry.SOLIDS:
                    case RecContract.RecEntry.BOTH_BREASTS:
                        savedDate = MainActivity.lastFeedingDate;
                        savedTime = MainActivity.lastFeedingTime;
                        savedTitle = MainActivity.lastFeedingTitle;
                        feedingOrDiapers = "last_feeding_title";
                        break;
                    //Diaper records
                    case RecContract.RecEntry.DIAPER_WET:
                    case RecContract.RecEntry.DIAPER_DIRTY:
                        savedDate = MainActivity.lastDiapersChangeDate;
                        savedTime = MainActivity.lastDiapersChangeTime;
                        savedTitle = MainActivity.lastDiapersChangeTitle;
                        feedingOrDiapers = "last_diapers_change_title";
                        break;
                    //Sleeping
                    case RecContract.RecEntry.SLEEP:
                        savedDate = MainActivity.sleepStartDate;
                        savedTime = MainActivity.sleepStartTime;
                        savedTitle = RecContract.RecEntry.SLEEP;
                        feedingOrDiapers = "sleeping";
                        break;
                    //Should be never called
                    default:
                        savedDate = "";
                        savedTime = "";
                        feedingOrDiapers = "";
                        savedTitle = -1;
                }
                // The DBOperations instance is built here, before the confirmation dialog, so the
                // confirm handler can use it.
                if (delegateMainFragment != null)
                    dbOperations = new DBOperations(getContext(), delegateMainFragment);
                else if (delegateRecycler != null)
                    dbOperations = new DBOperations(getContext(), delegateRecycler);

                AlertDialog.Builder confirmAlert = new AlertDialog.Builder(getContext());
                confirmAlert.setMessage(R.string.delete_entry);
                confirmAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                confirmAlert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //The deleted record is the last record of this type
                        if (record.getTime().equals(savedTime) && record.getDate().equals(savedDate) && record.getTitle_id() == savedTitle)
                            dbOperations.deleteLastRecord(MainActivity.current_baby_id, feedingOrDiapers);
                            //Otherwise simply deletes the record
                        else
                            dbOperations.deleteRecord(record);
                    }
                });
                confirmAlert.create().show();
            }
        });

        //Save button, its listener is set when the dialog is shown
        alertDialogBuilder.setPositiveButton(R.string.save, null);

        AlertDialog alertDialog = alertDialogBuilder.create();

        //Override dismiss on clicks in the dialog
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button positive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                // Replaces the button's own click handling, so the dialog stays open on a
                // validation error and closes only through the explicit dismiss at the end.
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        record.setTitle_id(editTitle);

                        if (record.getTitle_id() == RecContract.RecEntry.SLEEP) {
                            // The fields are checked as they are now, also when no picker was used
                            validateSleepPeriod();
                            //If there are incorrect input, don't let user press save
                            if ((startDateWrapper.getError() != null) || (endDateWrapper.getError() != null))
                                return;
                            LocalDate startDate = LocalDate.parse(startDateEt.getText().toString(), dateFormatter);
                            LocalTime startTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
                            LocalDate endDate = LocalDate.parse(endDateEt.getText().toString(), dateFormatter);
                            LocalTime endTime = LocalTime.parse(endTimeEt.getText().toString(), timeFormatter);
                            // Sleep records keep their start in the ordinary date and time columns
                            // and their end in the separate end columns, all as ISO text.
                            record.setDate(startDate.toString());
                            record.setTime(startTime.toString());
                            record.setEndDate(endDate.toString());
                            record.setEndTime(endTime.toString());
                            //Reset quantity & duration values, as this is sleeping record
                            record.setQuantity(0.0);
                            record.setDurLeft(0);
                            record.setDurRight(0);
                        } else {
                            LocalDate date = LocalDate.parse(dateEt.getText().toString(), dateFormatter);
                            record.setDate(date.toString());
                            LocalTime time = LocalTime.parse(timeEt.getText().toString(), timeFormatter);
                            record.setTime(time.toString());

                            // The visible group reflects the spinner choice, so only that group's
                            // inputs are saved and the other fields are reset to zero; a record
                            // switched from bottle to left breast loses its old quantity.
                            if (durationEtLayout.getVisibility() == View.VISIBLE) {
                                int durFinal;
                                String durStr = durationEt.getText().toString().trim();
                                // Minutes are turned back into seconds: an entry of 15 is stored
                                // as 900. An empty field stores 0.
                                if (!durStr.isEmpty())
                                    durFinal = Integer.valueOf(durStr) * 60;
                                else durFinal = 0;
                                // The single duration field belongs to whichever breast was
                                // chosen, and the other side is cleared.
                                switch (editTitle) {
                                    case RecContract.RecEntry.LEFT_BREAST:
                                        record.setDurLeft(durFinal);
                                        record.setDurRight(0);
                                        break;
                                    case RecContract.RecEntry.RIGHT_BREAST:
                                        record.setDurRight(durFinal);
                                        record.setDurLeft(0);
                                        break;
                                }
                                record.setQuantity(0.0);
                            } else if (leftDurLayout.getVisibility() == View.VISIBLE) {
                                String durLeftStr = leftDurEt.getText().toString().trim();
                                String durRightStr = rightDurEt.getText().toString().trim();
                                int durLeftFinal;
                                int durRightFinal;
                                if (!durLeftStr.isEmpty())
                                    durLeftFinal = Integer.valueOf(durLeftStr) * 60;
                                else durLeftFinal = 0;
                                if (!durRightStr.isEmpty())
                                    durRightFinal = Integer.valueOf(durRightStr) * 60;
                                else durRightFinal = 0;
                                record.setDurLeft(durLeftFinal);
                                record.setDurRight(durRightFinal);
                                record.setQuantity(0.0);
                            } else if (quantityLayout.getVisibility() == View.VISIBLE) {
                                String qty = quantityEt.getText().toString().trim();
                                double quantity = 0.0;
                                // An empty field stores 0.0; otherwise the text is parsed as a
                                // double for both units, so a millilitre entry of 120 is stored as
                                // 120.0.
                                if (!qty.isEmpty())
                                    quantity = Double.parseDouble(qty);
                                record.setQuantity(quantity);
                                record.setDurLeft(0);
                                record.setDurRight(0);
                            } else {
                                record.setQuantity(0);
                                record.setDurLeft(0);
                                record.setDurRight(0);
                            }
                        }
                        // The DBOperations instance is built again here because Save may run
                        // without Delete ever having been pressed.
                        if (delegateMainFragment != null)
                            dbOperations = new DBOperations(getContext(), delegateMainFragment);
                        else if (delegateRecycler != null)
                            dbOperations = new DBOperations(getContext(), delegateRecycler);
                        String noteStr = noteEt.getText().toString().trim();
                        record.setNote(noteStr);
                        dbOperations.updateRecord(record);
                        // Dismisses only after updateRecord has been called, so an early return
                        // above keeps the dialog open.
                        alertDialog.dismiss();
                    }
                });
            }
        });
        return alertDialog;
    }

    /**
     * Fills the four sleep fields and attaches their pickers. Every pick runs validateSleepPeriod,
     * so errors appear as soon as a value changes.
     */
    private void manageSleepLayoutItems() {

        try {
            // Any missing stored value makes parse throw and moves everything to the defaults in
            // the catch, even if some fields were already filled.
            LocalDate endDate = LocalDate.parse(record.getEndDate());
            endDateEt.setText(endDate.format(dateFormatter));
            LocalTime endTime = LocalTime.parse(record.getEndTime());
            endTimeEt.setText(endTime.format(timeFormatter));
            LocalDate startDate = LocalDate.parse(record.getDate());
            startDateEt.setText(startDate.format(dateFormatter));
            LocalTime startTime = LocalTime.parse(record.getTime());
            startTimeEt.setText(startTime.format(timeFormatter));
        } catch (NullPointerException npe) {
            // Without stored values the end defaults to now, or to the start of a running sleep
            // timer (end unset, start set), and the start is two hours earlier; a timer start of
            // 01:00 gives a start of 23:00 on the previous day.
            LocalDateTime currentTime = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();
            if ((MainActivity.sleepEndTime == null) && (MainActivity.sleepStartTime != null)) currentTime =
                    LocalDateTime.of(LocalDate.parse(MainActivity.sleepStartDate), LocalTime.parse(MainActivity.sleepStartTime));
            endDateEt.setText(currentTime.toLocalDate().format(dateFormatter));
            endTimeEt.setText(currentTime.toLocalTime().format(timeFormatter));
            currentTime = currentTime.minusHours(2);
            startDateEt.setText(currentTime.toLocalDate().format(dateFormatter));
            startTimeEt.setText(currentTime.toLocalTime().format(timeFormatter));
        }

        endDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDate localDate = LocalDate.parse(endDateEt.getText().toString(), dateFormatter);
                int year = localDate.getYear();
                int month = localDate.getMonthValue() - 1;
                int day = localDate.getDayOfMonth();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        LocalDate pickedDate = LocalDate.of(year, month + 1, dayOfMonth);
                        endDateEt.setText(pickedDate.format(dateFormatter));
                        validateSleepPeriod();
                    }
                }, year, month, day);
                // Sleep dates cannot be picked after today; times get no such cap, which
                // validateSleepPeriod checks instead.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        startDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDate localDate = LocalDate.parse(startDateEt.getText().toString(), dateFormatter);
                int year = localDate.getYear();
                int month = localDate.getMonthValue() - 1;
                int day = localDate.getDayOfMonth();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        LocalDate pickedDate = LocalDate.of(year, month + 1, dayOfMonth);
                        startDateEt.setText(pickedDate.format(dateFormatter));
                        validateSleepPeriod();
                    }
                }, year, month, day);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        endTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalTime localTime = LocalTime.parse(endTimeEt.getText().toString(), timeFormatter);
                int hour = localTime.getHour();
                int minute = localTime.getMinute();
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        LocalTime pickedTime = LocalTime.of(hourOfDay, minute);
                        endTimeEt.setText(pickedTime.format(timeFormatter));
                        validateSleepPeriod();
                    }
                }, hour, minute, is24Hour);
                timePickerDialog.show();
            }
        });
        startTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalTime localTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
                int hour = localTime.getHour();
                int minute = localTime.getMinute();
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        LocalTime pickedTime = LocalTime.of(hourOfDay, minute);
                        startTimeEt.setText(pickedTime.format(timeFormatter));
                        validateSleepPeriod();
                    }
                }, hour, minute, is24Hour);
                timePickerDialog.show();
            }
        });
    }

    /**
     * True shows only the sleep fields, false only the non-sleep group; the two containers are
     * never visible together.
     */
    private void setSleepLayout(boolean setSleepLayout) {
        allNotSleepLayout.setVisibility(setSleepLayout ? View.GONE : View.VISIBLE);
        sleepLayout.setVisibility(setSleepLayout ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears all previous errors first, then runs the checks on the current field text and marks
     * failures with a single-space error on the wrappers. The space puts a wrapper in its error
     * state without showing text, while the actual message goes into errorTv.
     */
    private void validateSleepPeriod() {
        errorTv.setVisibility(View.GONE);
        startDateWrapper.setError(null);
        startTimeWrapper.setError(null);
        endDateWrapper.setError(null);
        endTimeWrapper.setError(null);

        LocalDateTime startDateTime = LocalDateTime.of(LocalDate.parse(startDateEt.getText().toString(), dateFormatter), LocalTime.parse(startTimeEt.getText().toString(), timeFormatter));
        LocalDateTime endDateTime = LocalDateTime.of(LocalDate.parse(endDateEt.getText().toString(), dateFormatter), LocalTime.parse(endTimeEt.getText().toString(), timeFormatter));

        //This should always be first!
        if (endDateTime.isAfter(ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime())) {
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_sleep_ends_in_future);
            errorTv.setVisibility(View.VISIBLE);
        }
        else if ((MainActivity.sleepEndTime == null) && (MainActivity.sleepStartTime != null)) {
            LocalDateTime sleepStartDateTime = LocalDateTime.of(LocalDate.parse(MainActivity.sleepStartDate), LocalTime.parse(MainActivity.sleepStartTime));
            //If the end time is equal or is in sleep timer interval
            if (endDateTime.isAfter(sleepStartDateTime.minusSeconds(1))) {
                endDateWrapper.setError(" ");
                endTimeWrapper.setError(" ");
                errorTv.setText(R.string.error_sleep_timer_intersection);
                errorTv.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Equal start and end pass this check; only an end strictly earlier than the start is
        // rejected.
        if (endDateTime.isBefore(startDateTime)) {
            startDateWrapper.setError(" ");
            startTimeWrapper.setError(" ");
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_sleep_end_precedes_start);
            errorTv.setVisibility(View.VISIBLE);
            return;
        } else if (startDateTime.plusHours(24).isBefore(endDateTime)) {
            startDateWrapper.setError(" ");
            startTimeWrapper.setError(" ");
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_too_long_sleep);
            errorTv.setVisibility(View.VISIBLE);
            return;
        }
    }



    /*
     * Adapters
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {

        /**
         * Keeps its own references to the labels and icons because getCustomView builds each row
         * itself and does not use the base adapter's default row view.
         */
        private Context ctx;
        private String[] contentArray;
        private Integer[] imageArray;

        SpinnerAdapter(Context context, int resource, String[] objects, Integer[] imageArray) {
            super(context, resource, objects);
            this.ctx = context;
            this.contentArray = objects;
            this.imageArray = imageArray;
        }

        /**
         * The closed spinner and its drop-down list use the same custom row, so the icon shows in
         * both.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row on every call and ignores convertView, then puts the position's
         * label, icon and tint on one TextView. The tint colour comes from the outer class's
         * colorArray.
         */
        View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View spinnerView = inflater.inflate(R.layout.rec_spinner_item, parent, false);
            TextView spinnerItemTv = spinnerView.findViewById(R.id.rec_spinner_item_tv);
            spinnerItemTv.setText(contentArray[position]);
            spinnerItemTv.setCompoundDrawablesWithIntrinsicBounds(imageArray[position], 0, 0, 0);
            //Drawable tinting for api >= 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                spinnerItemTv.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorArray[position])));

            return spinnerView;
        }
    }
}
