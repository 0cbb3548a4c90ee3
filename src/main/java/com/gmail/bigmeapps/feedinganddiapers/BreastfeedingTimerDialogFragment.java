/*
 * Shows the breastfeeding timer settings: a switch that turns the timer on and, only while it is
 * on, a maximum feed period spinner and a choice of recording the start or the end time.
 * newInstance supplies the current values and the widgets are set from them. The spinner writes
 * each choice back into maxFeedTime, and OK sends all three values to the listener. The switch is
 * the inverse of doNotNeedTimer, so a true doNotNeedTimer shows the switch off and hides both
 * option groups.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

public class BreastfeedingTimerDialogFragment extends AppCompatDialogFragment {

    interface BreastfeedingTimerDialogListener {
        void onBreastfeedingTimerDialogPositiveClick(boolean doNotNeedTimer, int maxFeedTime, boolean recordStartTime);
    }

    // Use this instance of the interface to deliver action events
    private BreastfeedingTimerDialogListener listener;
    private boolean doNotNeedTimer;
    /**
     * Maximum feed period in minutes; it matches a spinner position only when it is 45, 60, 75,
     * 90, 120 or 150.
     */
    private int maxFeedTime;
    private boolean recordStartTime;

    // Static constructor
    public static BreastfeedingTimerDialogFragment newInstance(BreastfeedingTimerDialogListener listener,
                                                               boolean doNotNeedTimer,
                                                               int maxFeedTime,
                                                               boolean recordStartTime) {
        BreastfeedingTimerDialogFragment dialog = new BreastfeedingTimerDialogFragment();
        dialog.listener = listener;
        dialog.doNotNeedTimer = doNotNeedTimer;
        dialog.maxFeedTime = maxFeedTime;
        dialog.recordStartTime = recordStartTime;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment the system recreates is built without newInstance: its listener is the
        // activity, and its views get back the state they had
        if (listener == null) listener = (BreastfeedingTimerDialogListener) getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_breastfeeding_timer, null);

        final SwitchCompat switchCompat = dialogView.findViewById(R.id.timer_enable_switch);
        final RadioGroup startEndRadioGroup = dialogView.findViewById(R.id.time_count_rg);
        final RelativeLayout maxFeedPeriodLayout = dialogView.findViewById(R.id.max_feed_period_layout);
        // Registered before the switch is set, so every later toggle shows or hides both option
        // groups together.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    maxFeedPeriodLayout.setVisibility(View.VISIBLE);
                    startEndRadioGroup.setVisibility(View.VISIBLE);
                } else {
                    maxFeedPeriodLayout.setVisibility(View.GONE);
                    startEndRadioGroup.setVisibility(View.GONE);
                }
            }
        });
        // Visibility is also set directly, since setChecked fires the listener only when the state
        // changes and the switch may already be in the target state.
        if (doNotNeedTimer) {
            switchCompat.setChecked(false);
            maxFeedPeriodLayout.setVisibility(View.GONE);
            startEndRadioGroup.setVisibility(View.GONE);
        } else {
            switchCompat.setChecked(true);
            maxFeedPeriodLayout.setVisibility(View.VISIBLE);
            startEndRadioGroup.setVisibility(View.VISIBLE);
        }

        final AppCompatRadioButton startRb = dialogView.findViewById(R.id.time_count_start_rb);
        final AppCompatRadioButton endRb = dialogView.findViewById(R.id.time_count_end_rb);
        // Exactly one of the two buttons ends up checked; a false recordStartTime selects the
        // end-time button.
        if (recordStartTime) {
            startRb.setChecked(true);
        } else {
            endRb.setChecked(true);
        }
        startRb.setChecked(recordStartTime);

        String[] maxFeedDurations = getActivity().getResources().getStringArray(R.array.max_feed_durations_array);

        final AppCompatSpinner spinner = dialogView.findViewById(R.id.max_feed_period_spinner);
        // Each string of the resource array is shown with the stat_period_spinner_item layout.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                R.layout.stat_period_spinner_item, maxFeedDurations);
        spinner.setAdapter(spinnerAdapter);
        // Spinner positions map to maximum feed periods in minutes
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 3 stores 90 minutes; a position beyond 5 leaves
                // maxFeedTime as it was.
                switch (position) {
                    case 0:
                        maxFeedTime = 45;
                        break;
                    case 1:
                        maxFeedTime = 60;
                        break;
                    case 2:
                        maxFeedTime = 75;
                        break;
                    case 3:
                        maxFeedTime = 90;
                        break;
                    case 4:
                        maxFeedTime = 120;
                        break;
                    case 5:
                        maxFeedTime = 150;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Reverse of the mapping above, so a saved 120 selects position 4; any other value sets no
        // selection and the spinner stays at its default position.
        switch (maxFeedTime) {
            case 45:
                spinner.setSelection(0);
                break;
            case 60:
                spinner.setSelection(1);
                break;
            case 75:
                spinner.setSelection(2);
                break;
            case 90:
                spinner.setSelection(3);
                break;
            case 120:
                spinner.setSelection(4);
                break;
            case 150:
                spinner.setSelection(5);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The widget states are stored back into the fields and then sent; maxFeedTime is
                // sent even when the timer is switched off.
                doNotNeedTimer = !switchCompat.isChecked();
                recordStartTime = startRb.isChecked();
                listener.onBreastfeedingTimerDialogPositiveClick(doNotNeedTimer, maxFeedTime, recordStartTime);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel closes the dialog without calling the listener.
                BreastfeedingTimerDialogFragment.this.getDialog().cancel();
            }
        });
        return builder.create();
    }
}
