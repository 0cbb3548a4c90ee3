/*
 * Lets the user edit the night range as two time fields, filled from the static
 * MainActivity.nightTimeStart and nightTimeEnd strings. Tapping a field opens a TimePickerDialog
 * set to that field's time, and the chosen time is written back as text through timeFormatter. The
 * text fields are the only state the pickers and the OK button share, so every value must pass
 * through the same formatter to be parsed again. On OK both times go to the listener, together
 * with the instants just after the end and just before the start; cancel closes the dialog without
 * calling it.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;
import com.google.android.material.textfield.TextInputEditText;

import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Dialog for editing the night range. The listener, formatter and 24-hour flag are set through
 * newInstance; a fragment the system recreates takes the activity, the flag from its arguments and
 * the formatter for that flag.
 */
public class ChangeDayNightDialogFragment extends AppCompatDialogFragment {

    /**
     * Receives the edited range on OK. For a night of 22:00 to 06:00 it gets startTime 22:00,
     * endTime 06:00, endTimeNext 06:00:00.000000001 and startTimeBefore 21:59:59.999999999.
     */
    interface ChangeDayNightDialogListener {
        void onChangeDayNightDialogPositiveClick(LocalTime startTime, LocalTime endTime,
                                                 LocalTime endTimeNext, LocalTime startTimeBefore);
    }

    private ChangeDayNightDialogListener mListener;
    private DateTimeFormatter timeFormatter;
    private boolean is24Hour;

    /**
     * Only the flag goes into the arguments; the listener and formatter are kept in fields, and
     * onCreateDialog fills them again when they are null.
     */
    public static ChangeDayNightDialogFragment newInstance(ChangeDayNightDialogListener listener,
                                                           DateTimeFormatter timeFormatter, boolean is24Hour) {
        ChangeDayNightDialogFragment fragment = new ChangeDayNightDialogFragment();
        fragment.mListener = listener;
        fragment.timeFormatter = timeFormatter;
        Bundle args = new Bundle();
        args.putBoolean("is24Hour", is24Hour);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a listener from newInstance, the host activity must implement the interface, or
        // this cast throws ClassCastException.
        if (mListener == null) mListener = (ChangeDayNightDialogListener) getActivity();
        // The flag is always reread from the arguments, so it survives recreation even though the
        // field does not.
        is24Hour = getArguments().getBoolean("is24Hour");
        if (timeFormatter == null) timeFormatter = AppUtils.getTimeFormatter(is24Hour);
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_day_night_time, null);
        // The static strings must be ISO local time text such as 22:00, or parse throws
        // DateTimeParseException.
        final LocalTime nightStartTime = LocalTime.parse(MainActivity.nightTimeStart);
        final LocalTime nightEndTime = LocalTime.parse(MainActivity.nightTimeEnd);
        final TextInputEditText editNightStart = root.findViewById(R.id.night_from_time);
        final TextInputEditText editNightEnd = root.findViewById(R.id.night_to_time);
        editNightStart.setText(nightStartTime.format(timeFormatter));
        editNightEnd.setText(nightEndTime.format(timeFormatter));
        editNightStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing the field with timeFormatter works because every value put in it was
                // formatted by that same formatter.
                LocalTime time = LocalTime.parse(editNightStart.getText().toString(), timeFormatter);
                int currentNightHour = time.getHour();
                int currentNightMinute = time.getMinute();
                TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The picker has no seconds, so the chosen time always has zero seconds
                        // and nanos.
                        LocalTime selectedTime = LocalTime.of(hourOfDay, minute);
                        editNightStart.setText(selectedTime.format(timeFormatter));
                    }
                };
                // The picker opens on the field's current time and uses the same 12- or 24-hour
                // mode as the formatter.
                TimePickerDialog timeDialog = new TimePickerDialog(getContext(),
                        mTimeSetListener, currentNightHour, currentNightMinute, is24Hour);
                timeDialog.show();
            }
        });
        editNightEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalTime time = LocalTime.parse(editNightEnd.getText().toString(), timeFormatter);
                int currentNightHour = time.getHour();
                int currentNightMinute = time.getMinute();
                TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        LocalTime selectedTime = LocalTime.of(hourOfDay, minute);
                        editNightEnd.setText(selectedTime.format(timeFormatter));
                    }
                };
                TimePickerDialog timeDialog = new TimePickerDialog(getContext(),
                        mTimeSetListener, currentNightHour, currentNightMinute, is24Hour);
                timeDialog.show();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.change_night_time)
                .setView(root)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().cancel();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Times are parsed from the fields at OK, so the listener receives any
                        // picks made since the dialog opened.
                        LocalTime startTime = LocalTime.parse(editNightStart.getText().toString(), timeFormatter);
                        LocalTime endTime = LocalTime.parse(editNightEnd.getText().toString(), timeFormatter);
                        // Day range bounds lying right next to the night range
                        LocalTime endTimeNext = endTime.plusNanos(1),
                                startTimeBefore = startTime.minusNanos(1);
                        mListener.onChangeDayNightDialogPositiveClick(startTime, endTime, endTimeNext, startTimeBefore);
                    }
                });
        return builder.create();
    }

}
