/*
 * Shows the current baby's latest feeding, diaper change and sleep on the home screen, and runs a
 * two-side breastfeeding timer. updateUI reads the MainActivity statics, swaps the timer state
 * when the current baby id differs from timerBabyId, and redraws. It runs on resume unless the
 * wait screen is up, from setWaitScreen(false), and from the DBOperations callbacks after records
 * are added, updated or deleted. Taps on the texts build a Record from the statics and open the
 * edit dialog; a running sleep first asks for the last finished sleep, and the sleep timer dialog
 * opens in onGetLastFinishedSleepRecord. The timer counts against SystemClock.elapsedRealtime,
 * ticks each second through the handler while a side runs, and is written to PersistentStorage per
 * baby on pause and on a baby switch.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.data.Record;
import com.gmail.bigmeapps.feedinganddiapers.interfaces.RecordDeleted;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Home screen: the current baby's latest feeding, diaper change and sleep, read from the
 * MainActivity statics that DBOperations.getLastOperationsData fills, and the breastfeeding timer.
 */
public class MainFragment extends Fragment implements DBOperations.MainFragmentAsyncResponse,
        View.OnClickListener {
    // PersistentStorage keys of a saved breastfeeding timer, each followed by the baby id
    private static final String TIMER_START = "breastfeeding_timer_start_";
    private static final String TIMER_LEFT = "breastfeeding_timer_left_";
    private static final String TIMER_RIGHT = "breastfeeding_timer_right_";
    private static final String TIMER_SIDE = "breastfeeding_timer_side_";
    /**
     * Holds the running side's start as wall-clock milliseconds written as text through
     * addProperty.
     */
    private static final String TIMER_SIDE_START = "breastfeeding_timer_side_start_";

    /**
     * Besides the timer keys, gives the bottle_units, max_breastfeeding_time and do_not_need_timer
     * settings and the record-start-time flag.
     */
    private PersistentStorage storage;
    /**
     * Built with this fragment as the response target, so query and write results come back to the
     * MainFragmentAsyncResponse methods below.
     */
    private DBOperations dbOperations;
    /**
     * The host activity, cast in onAttach and cleared in onDetach; told of each deleted record.
     */
    private RecordDeleted recordDeletedListener;
    /**
     * Read once in onCreate from the device setting and passed on to the dialogs with both
     * formatters.
     */
    private boolean is24hour;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    private TextView feedingTv;
    private TextView diapersTv;
    private TextView sleepTv;
    private Button sleepButton;
    private View timerLayout;
    private TextView timerTv;
    private Button leftButton;
    private Button rightButton;
    private Button finishButton;

    // Breastfeeding timer: the baby it belongs to (-1 none read yet), the feeding's start (null
    // when no timer), the seconds of each side (0 left, 1 right) without the running stretch, the
    // running side (-1 none) and the elapsedRealtime at which it started
    private int timerBabyId = -1;
    /**
     * Set by the first side start; while it is null the timer text and the finish button are
     * hidden.
     */
    private LocalDateTime feedingStart;
    /**
     * Only the finished stretches; getSideSeconds adds the running one on top.
     */
    private int[] sideSeconds = new int[2];
    private int runningSide = -1;
    /**
     * Monotonic time, so a clock change on the device does not change the counted seconds; only
     * read while runningSide is not -1.
     */
    private long sideStart;
    /**
     * Bound to the main looper, so tick runs on the UI thread where the views may be changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * updateTimerViews posts this again each second while a side runs, so the redraws loop until
     * no side runs or onDestroyView removes it.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateTimerViews();
        }
    };

    /**
     * Indexed by title id, in the order of spinner_entries.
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
     * Takes no arguments; everything is read from MainActivity and storage when shown.
     */
    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared settings store, also used for the per-baby timer keys.
        storage = PersistentStorage.getInstance(getContext());
        dbOperations = new DBOperations(getContext(), this);
        is24hour = DateFormat.is24HourFormat(getContext());
        // Short localized date in the device locale, also handed to the dialogs.
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormatter = AppUtils.getTimeFormatter(is24hour);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        feedingTv = view.findViewById(R.id.main_feeding_tv);
        diapersTv = view.findViewById(R.id.main_diapers_tv);
        sleepTv = view.findViewById(R.id.main_sleep_tv);
        sleepButton = view.findViewById(R.id.main_sleep_btn);
        timerLayout = view.findViewById(R.id.main_timer_layout);
        timerTv = view.findViewById(R.id.main_timer_tv);
        leftButton = view.findViewById(R.id.main_timer_left_btn);
        rightButton = view.findViewById(R.id.main_timer_right_btn);
        finishButton = view.findViewById(R.id.main_timer_finish_btn);
        // All seven views go to the one onClick, which picks the action by view id.
        feedingTv.setOnClickListener(this);
        diapersTv.setOnClickListener(this);
        sleepTv.setOnClickListener(this);
        sleepButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement RecordDeleted, or this cast throws ClassCastException.
        recordDeletedListener = (RecordDeleted) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so a detached fragment keeps no reference to the activity.
        recordDeletedListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the activity's wait screen is up the data is still loading, and setWaitScreen(false)
        // shows it once it is in
        if (getActivity().findViewById(R.id.screen_wait).getVisibility() != View.VISIBLE) {
            updateUI();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only once a baby's timer has been read, so nothing is written under the id -1.
        if (timerBabyId != -1) {
            saveBreastfeedingTimerParams(timerBabyId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the tick loop, which would otherwise touch views of the destroyed layout.
        handler.removeCallbacks(tick);
    }

    public void setWaitScreen(boolean wait) {
        // Hiding the wait screen redraws, since onResume skipped updateUI while it was visible.
        getActivity().findViewById(R.id.screen_wait).setVisibility(wait ? View.VISIBLE : View.GONE);
        if (!wait) {
            updateUI();
        }
    }

    private void updateUI() {
        // The timer belongs to one baby: for another baby it is stored and that baby's is read
        if (timerBabyId != MainActivity.current_baby_id) {
            // On the very first call no timer has been read yet, so there is nothing to keep.
            if (timerBabyId != -1) {
                saveBreastfeedingTimerParams(timerBabyId);
            }
            loadBreastfeedingTimerParams(MainActivity.current_baby_id);
        }
        // Indexed by title id, the same way as imageArray.
        String[] titles = getResources().getStringArray(R.array.spinner_entries);

        if (MainActivity.lastFeedingDate == null) {
            feedingTv.setText(R.string.main_no_records);
            feedingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            int title = MainActivity.lastFeedingTitle;
            String text = titles[title] + "\n" + formatDateTime(MainActivity.lastFeedingDate, MainActivity.lastFeedingTime)
                    + " " + timeAgo(MainActivity.lastFeedingDate, MainActivity.lastFeedingTime);
            // Durations show only for breast titles and when above zero; a both-breasts feeding
            // can show two lines.
            if ((title == RecContract.RecEntry.LEFT_BREAST || title == RecContract.RecEntry.BOTH_BREASTS) && MainActivity.lastLeftDur > 0) {
                // formatElapsedTime turns seconds into minutes and seconds, e.g. 754 gives 12:34.
                text += "\n" + getString(R.string.left) + DateUtils.formatElapsedTime(MainActivity.lastLeftDur);
            }
            if ((title == RecContract.RecEntry.RIGHT_BREAST || title == RecContract.RecEntry.BOTH_BREASTS) && MainActivity.lastRightDur > 0) {
                text += "\n" + getString(R.string.right) + DateUtils.formatElapsedTime(MainActivity.lastRightDur);
            }
            if (title == RecContract.RecEntry.BOTTLE && MainActivity.lastFeedingQuantity > 0) {
                // Millilitres show as whole numbers, ounces as stored
                if (storage.getIntProperty("bottle_units") == AccountSettingsActivity.FL_OZ) {
                    text += "\n" + MainActivity.lastFeedingQuantity + " " + getString(R.string.oz_str);
                } else {
                    // The cast drops the fraction, e.g. 120.7 shows as 120.
                    text += "\n" + (int) MainActivity.lastFeedingQuantity + " " + getString(R.string.ml_str);
                }
            }
            // noteLine adds the note on its own line, or nothing when there is none.
            feedingTv.setText(text + noteLine(MainActivity.lastFeedingNote));
            // The title's icon is drawn left of the text; the no-record branch clears it with 0.
            feedingTv.setCompoundDrawablesWithIntrinsicBounds(imageArray[title], 0, 0, 0);
        }

        // A null date means this baby has no diaper record yet.
        if (MainActivity.lastDiapersChangeDate == null) {
            diapersTv.setText(R.string.main_no_records);
            diapersTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            diapersTv.setText(titles[MainActivity.lastDiapersChangeTitle] + "\n"
                    + formatDateTime(MainActivity.lastDiapersChangeDate, MainActivity.lastDiapersChangeTime) + " "
                    + timeAgo(MainActivity.lastDiapersChangeDate, MainActivity.lastDiapersChangeTime)
                    + noteLine(MainActivity.lastDiapersNote));
            diapersTv.setCompoundDrawablesWithIntrinsicBounds(imageArray[MainActivity.lastDiapersChangeTitle], 0, 0, 0);
        }

        if (MainActivity.sleepStartDate == null) {
            sleepTv.setText(R.string.main_no_records);
            sleepTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            String start = formatDateTime(MainActivity.sleepStartDate, MainActivity.sleepStartTime);
            // A sleep without an end date is still going
            if (isSleeping()) {
                sleepTv.setText(getString(R.string.sleeping_in_process) + "\n" + start + " "
                        + timeAgo(MainActivity.sleepStartDate, MainActivity.sleepStartTime)
                        + noteLine(MainActivity.sleepNote));
            } else {
                sleepTv.setText(titles[RecContract.RecEntry.SLEEP] + "\n" + start + " " + getString(R.string.till) + " "
                        + formatDateTime(MainActivity.sleepEndDate, MainActivity.sleepEndTime) + " "
                        + timeAgo(MainActivity.sleepEndDate, MainActivity.sleepEndTime)
                        + noteLine(MainActivity.sleepNote));
            }
            sleepTv.setCompoundDrawablesWithIntrinsicBounds(imageArray[RecContract.RecEntry.SLEEP], 0, 0, 0);
        }
        // The label offers to end a sleep while one runs, otherwise to start one.
        sleepButton.setText(isSleepRunning() ? R.string.main_sleep_end : R.string.main_sleep_start);

        // Also restarts the once-a-second tick when a side runs.
        updateTimerViews();
    }

    /**
     * Also true when there is no sleep at all, so callers check sleepStartDate too, as
     * isSleepRunning does.
     */
    private boolean isSleeping() {
        return MainActivity.sleepEndDate == null || MainActivity.sleepEndDate.isEmpty();
    }

    private boolean isSleepRunning() {
        return MainActivity.sleepStartDate != null && isSleeping();
    }

    /**
     * ISO date and time as stored, shown in the device formats.
     */
    private String formatDateTime(String date, String time) {
        // Both parse calls expect ISO text and throw DateTimeParseException on anything else.
        return LocalDate.parse(date).format(dateFormatter) + " " + LocalTime.parse(time).format(timeFormatter);
    }

    private String timeAgo(String date, String time) {
        // Whole minutes from the stored local time to now, e.g. 135 gives 2 hours and 15 minutes
        // to main_time_ago.
        long minutes = ChronoUnit.MINUTES.between(LocalDateTime.of(LocalDate.parse(date), LocalTime.parse(time)),
                ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime());
        return getString(R.string.main_time_ago, minutes / 60, minutes % 60);
    }

    private String noteLine(String note) {
        // Null and empty both give an empty string.
        return note == null || note.isEmpty() ? "" : "\n" + note;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_feeding_tv:
                // With no feeding stored, the tap does nothing.
                if (MainActivity.lastFeedingDate != null) {
                    Record feeding = new Record(MainActivity.lastFeedingId, MainActivity.current_baby_id,
                            MainActivity.lastFeedingDate, MainActivity.lastFeedingTime,
                            MainActivity.lastFeedingTitle, MainActivity.lastLeftDur, MainActivity.lastRightDur);
                    // The constructor does not take quantity and note, so they are set here so
                    // that the dialog shows them.
                    feeding.setQuantity(MainActivity.lastFeedingQuantity);
                    feeding.setNote(MainActivity.lastFeedingNote);
                    showEditRecordDialog(feeding);
                }
                break;
            case R.id.main_diapers_tv:
                if (MainActivity.lastDiapersChangeDate != null) {
                    Record diapers = new Record(MainActivity.lastDiapersId, MainActivity.current_baby_id,
                            MainActivity.lastDiapersChangeDate, MainActivity.lastDiapersChangeTime,
                            MainActivity.lastDiapersChangeTitle);
                    diapers.setNote(MainActivity.lastDiapersNote);
                    showEditRecordDialog(diapers);
                }
                break;
            case R.id.main_sleep_tv:
                // As in the records list, a running sleep opens the sleep timer dialog once the
                // last finished sleep is known, a finished one the edit dialog
                if (MainActivity.sleepStartDate != null) {
                    if (isSleeping()) {
                        // The answer arrives in onGetLastFinishedSleepRecord.
                        dbOperations.getLastFinishedSleepRecord(MainActivity.current_baby_id);
                    } else {
                        showEditRecordDialog(latestSleep());
                    }
                }
                break;
            case R.id.main_sleep_btn:
                onSleepClick();
                break;
            case R.id.main_timer_left_btn:
                onSideClick(0);
                break;
            case R.id.main_timer_right_btn:
                onSideClick(1);
                break;
            case R.id.main_timer_finish_btn:
                finishFeeding();
                break;
        }
    }

    private void showEditRecordDialog(Record record) {
        // The dialog gets this fragment and the formatters; as a child fragment it belongs to this
        // fragment.
        EditRecordDialogFragment dialog =
                EditRecordDialogFragment.newInstance(record, this, dateFormatter, timeFormatter, is24hour);
        dialog.show(getChildFragmentManager(), "EditRecordDialogFragment");
    }

    /**
     * The home screen's sleep as MainActivity holds it.
     */
    private Record latestSleep() {
        Record sleep = new Record(MainActivity.sleepId, MainActivity.current_baby_id,
                MainActivity.sleepStartDate, MainActivity.sleepStartTime, RecContract.RecEntry.SLEEP);
        sleep.setEndDate(MainActivity.sleepEndDate);
        sleep.setEndTime(MainActivity.sleepEndTime);
        sleep.setNote(MainActivity.sleepNote);
        return sleep;
    }

    /**
     * Starts a sleep now, stored without an end, or ends the running one now.
     */
    private void onSleepClick() {
        // Cut to whole minutes, so LocalTime.toString gives hours and minutes with no seconds, the
        // stored form.
        LocalDateTime now = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime().truncatedTo(ChronoUnit.MINUTES);
        if (isSleepRunning()) {
            // Ending keeps the sleep's id and start and only adds the end; onRecordUpdated then
            // reloads the statics.
            Record sleep = latestSleep();
            sleep.setEndDate(now.toLocalDate().toString());
            sleep.setEndTime(now.toLocalTime().toString());
            dbOperations.updateRecord(sleep);
        } else {
            // Stored with no end date, which isSleeping reads as a running sleep.
            dbOperations.addRecord(new Record(MainActivity.current_baby_id, now.toLocalDate().toString(),
                    now.toLocalTime().toString(), RecContract.RecEntry.SLEEP));
        }
    }

    /**
     * Starts the side, pausing the other one, or pauses it when it runs. The first start is the
     * feeding's start.
     */
    private void onSideClick(int side) {
        // Left running and left tapped: wasRunning is true, so left only pauses; right tapped
        // instead: left pauses and right starts.
        boolean wasRunning = runningSide == side;
        // Runs first so the other side's stretch is folded into sideSeconds before runningSide
        // changes.
        pauseSide();
        if (!wasRunning) {
            if (feedingStart == null) {
                // Wall-clock time, kept for the record; the sides themselves count on
                // elapsedRealtime.
                feedingStart = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();
            }
            runningSide = side;
            sideStart = SystemClock.elapsedRealtime();
        }
        updateTimerViews();
    }

    private void pauseSide() {
        if (runningSide != -1) {
            // getSideSeconds already applies the cap, so the stored seconds never exceed
            // maxSeconds.
            sideSeconds[runningSide] = getSideSeconds(runningSide);
            runningSide = -1;
        }
    }

    /**
     * Seconds of a side with its running stretch, at most the maximum feeding time.
     */
    private int getSideSeconds(int side) {
        long seconds = sideSeconds[side];
        if (side == runningSide) {
            // Integer division drops part seconds, e.g. 2999 ms adds 2.
            seconds += (SystemClock.elapsedRealtime() - sideStart) / 1000;
        }
        // With a 60 minute maximum the cap is 3600, so a side counted at 3700 gives 3600.
        return (int) Math.min(seconds, maxSeconds());
    }

    private int maxSeconds() {
        // Stored in minutes, e.g. 45 gives 2700 seconds.
        int max = storage.getIntProperty("max_breastfeeding_time");
        // -1 means never set: 60 minutes
        return (max == -1 ? 60 : max) * 60;
    }

    /**
     * Adds one record: title 0 for the left side only, 1 for the right only, 6 for both, at the
     * feeding's start or at its end as the settings say.
     */
    private void finishFeeding() {
        // Folds the running stretch in, so the record holds every counted second.
        pauseSide();
        // Left 300 and right 0 gives left breast, left 0 and right 120 right breast, both above 0
        // both breasts; both 0 also gives left breast.
        int title = sideSeconds[0] > 0 && sideSeconds[1] > 0 ? RecContract.RecEntry.BOTH_BREASTS
                : (sideSeconds[1] > 0 ? RecContract.RecEntry.RIGHT_BREAST : RecContract.RecEntry.LEFT_BREAST);
        LocalDateTime dateTime = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();
        // The finish button shows only while feedingStart is set, and this setting makes that
        // start the record's time instead of now.
        if (storage.getBooleanProperty(PersistentStorage.RECORD_BREASTFEEDING_START_TIME)) {
            dateTime = feedingStart;
        }
        // Time cut to minutes as in onSleepClick; durations go in as seconds.
        dbOperations.addRecord(new Record(MainActivity.current_baby_id, dateTime.toLocalDate().toString(),
                dateTime.toLocalTime().truncatedTo(ChronoUnit.MINUTES).toString(), title,
                sideSeconds[0], sideSeconds[1]));
        // The stored copy stays until the next save writes the null start.
        feedingStart = null;
        sideSeconds = new int[2];
        updateTimerViews();
    }

    private void updateTimerViews() {
        // Keeps at most one tick queued whatever path called in.
        handler.removeCallbacks(tick);
        // A side stops by itself at the maximum
        if (runningSide != -1 && getSideSeconds(runningSide) >= maxSeconds()) {
            pauseSide();
        }
        // This setting hides the whole timer, buttons included.
        timerLayout.setVisibility(storage.getBooleanProperty("do_not_need_timer") ? View.GONE : View.VISIBLE);
        timerTv.setVisibility(feedingStart != null ? View.VISIBLE : View.GONE);
        finishButton.setVisibility(feedingStart != null ? View.VISIBLE : View.GONE);
        // Both sides including the running stretch.
        timerTv.setText(getString(R.string.left) + DateUtils.formatElapsedTime(getSideSeconds(0)) + "  "
                + getString(R.string.right) + DateUtils.formatElapsedTime(getSideSeconds(1)));
        leftButton.setText(runningSide == 0 ? R.string.main_timer_pause : R.string.main_timer_start_left);
        // Each side's button reads pause only while that side runs.
        rightButton.setText(runningSide == 1 ? R.string.main_timer_pause : R.string.main_timer_start_right);
        if (runningSide != -1) {
            // Next redraw one second later, which also checks the maximum again.
            handler.postDelayed(tick, 1000);
        }
    }

    /**
     * Stores the timer under keys that end with the baby id; a stored start marks a timer. The
     * running side's start is kept as wall-clock time, so the side counts on across restarts.
     */
    public void saveBreastfeedingTimerParams(int babyId) {
        // A null start marks no timer, and loadBreastfeedingTimerParams tests exactly that.
        storage.addProperty(TIMER_START + babyId, feedingStart == null ? null : feedingStart.toString());
        storage.addIntProperty(TIMER_LEFT + babyId, sideSeconds[0]);
        storage.addIntProperty(TIMER_RIGHT + babyId, sideSeconds[1]);
        storage.addIntProperty(TIMER_SIDE + babyId, runningSide);
        // Wall-clock now minus the time the side has run gives the wall-clock moment it started,
        // e.g. a side at 90 seconds stores now minus 90000 ms.
        storage.addProperty(TIMER_SIDE_START + babyId,
                String.valueOf(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - sideStart)));
    }

    private void loadBreastfeedingTimerParams(int babyId) {
        // Set first so updateUI sees this baby as loaded from here on.
        timerBabyId = babyId;
        String start = storage.getStringProperty(TIMER_START + babyId);
        // No stored start: the timer is cleared for this baby.
        if (start == null) {
            feedingStart = null;
            sideSeconds = new int[2];
            runningSide = -1;
        } else {
            feedingStart = LocalDateTime.parse(start);
            sideSeconds = new int[] { storage.getIntProperty(TIMER_LEFT + babyId),
                    storage.getIntProperty(TIMER_RIGHT + babyId) };
            runningSide = storage.getIntProperty(TIMER_SIDE + babyId);
            // The reverse of the save: after 10 minutes away, sideStart lies 10 minutes further
            // back, so the side counts the gap too; after a reboot the value can go below 0 and
            // getSideSeconds subtracts it just the same.
            sideStart = SystemClock.elapsedRealtime() - (System.currentTimeMillis()
                    - Long.parseLong(storage.getStringProperty(TIMER_SIDE_START + babyId)));
        }
    }

    @Override
    public void onDataReceived(Cursor cursor) {
        // The home screen asks no getData query
        cursor.close();
    }

    @Override
    public void onRecordAdded(String type) {
        // Redraws from the statics as they stand.
        updateUI();
    }

    @Override
    public void onRecordUpdated() {
        // Updates do not touch the statics, so they are read again
        dbOperations.getLastOperationsData();
    }

    @Override
    public void onDeleteLastRecord(String type, Record deleted) {
        // Redraw first, then pass the removed record to the host.
        updateUI();
        recordDeletedListener.onRecordDeleted(deleted);
    }

    @Override
    public void onGetLastOperationsData() {
        updateUI();
    }

    @Override
    public void onGetLastFinishedSleepRecord(Record rec) {
        // rec is the last finished sleep, for the dialog to work with.
        SleepTimerDialogFragment dialog =
                SleepTimerDialogFragment.newInstance(rec, this, dateFormatter, timeFormatter, is24hour);
        dialog.show(getChildFragmentManager(), "SleepTimerDialogFragment");
    }
}
