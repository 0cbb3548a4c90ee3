/*
 * Runs the per-baby settings screen. Each card's click opens a picker or dialog, and the chosen
 * value goes to PersistentStorage, to the static fields on MainActivity that other screens read,
 * or to the database through DBOperations. Database calls answer through callbacks such as
 * onBabyUpdated, onAccountDeleted and onGetDataForExport, which refresh the views or move on. File
 * work (CSV export, copying records.db to Downloads, and copying a backup back over it) runs on
 * AsyncTask subclasses. Where storage permission is missing, that work waits for
 * onRequestPermissionsResult to resume it by request code. A purchase or restore restarts an
 * activity so the new is_pro flag is read fresh.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.Purchase;
import com.gmail.bigmeapps.feedinganddiapers.billing.BillingManager;
import com.gmail.bigmeapps.feedinganddiapers.billing.BillingProvider;
import com.gmail.bigmeapps.feedinganddiapers.data.Baby;
import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Acts as the listener for every settings card and for each settings dialog fragment, so results
 * from those dialogs land back in the methods below rather than in the fragments.
 */
public class AccountSettingsActivity extends AppCompatActivity implements View.OnClickListener, EditNameDialogFragment.EditNameDialogListener,
        DBOperations.AccountSettingsAsyncResponse, ChangeDayNightDialogFragment.ChangeDayNightDialogListener, BillingProvider,
        BillingManager.BillingUpdatesListener, ProVersionDialogFragment.ProVersionDialogListener, BreastfeedingTimerDialogFragment.BreastfeedingTimerDialogListener,
BottleSettingsDialogFragment.BottleSettingsDialogListener {
    /**
     * Key-value store for app-wide settings; keys read here include current_theme_num,
     * do_not_need_timer, is_pro, max_breastfeeding_time and bottle_units.
     */
    private PersistentStorage storage;
    private TextView nameTv;
    private TextView dateTv;
    /**
     * Kept as a field so the breastfeeding timer callback can switch its text between on and off
     * after the dialog closes.
     */
    private TextView timerStateTv;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    /**
     * Built with this activity as its response listener, so its asynchronous results arrive in
     * onBabyUpdated, onAccountDeleted and onGetDataForExport.
     */
    private DBOperations dbOperations;
    /**
     * Theme index read before super.onCreate; also used as the preselected row of the theme
     * picker.
     */
    private int currentThemeNum;
    /**
     * Mirrors the stored do_not_need_timer flag so the timer dialog opens showing the current
     * choice.
     */
    private boolean doNotNeedTimer;
    private TextView estFeedsPeriodTv;
    private boolean is24hour;
    /**
     * Read once in onCreate; it picks the theme list shown and decides whether a BillingManager is
     * made up front.
     */
    private boolean isPro;

    /**
     * Bottle unit codes handed to the bottle settings dialog; ML is also the fallback when
     * bottle_units has never been stored.
     */
    public static final int ML = 0;
    public static final int FL_OZ = 1;
    /**
     * Request codes that let onRequestPermissionsResult tell which action asked for permission: 5
     * resumes CSV export, 6 resumes the database backup and 7 resumes the restore flow.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE = 5;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE_DB_EXPORT = 6;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXT_STORAGE_DB_IMPORT = 7;
    /**
     * Null for pro users until getBillingManager creates it on demand; onDestroy releases it only
     * if it exists.
     */
    private BillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.storage = PersistentStorage.getInstance(this);
        currentThemeNum = storage.getIntProperty("current_theme_num");

        // The theme must be set before super.onCreate and setContentView, since views inflated
        // afterwards take their colours from it; changing it later needs recreate().
        setCustomTheme(currentThemeNum);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        // The subtitle and the name card both show the static current baby name that MainActivity
        // keeps.
        getSupportActionBar().setSubtitle(MainActivity.current_baby_name);
        is24hour = DateFormat.is24HourFormat(getApplicationContext());

        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        // Built from the device 12/24-hour setting, so every time shown or written to a file here
        // follows that setting.
        timeFormatter = AppUtils.getTimeFormatter(is24hour);

        dbOperations = new DBOperations(getApplicationContext(), this);
        storage = PersistentStorage.getInstance(this);

        CardView nameCv = findViewById(R.id.settings_name_card);
        nameTv = findViewById(R.id.settings_name_tv);
        nameTv.setText(MainActivity.current_baby_name);
        nameCv.setOnClickListener(this);


        CardView dateCv = findViewById(R.id.settings_date_card);
        dateTv = findViewById(R.id.settings_date_tv);
        // The stored birth date is an ISO string such as "2020-03-05"; if it fails to parse, the
        // card is left blank instead of crashing the screen.
        try {
            LocalDate date = LocalDate.parse(MainActivity.current_baby_date);
            dateTv.setText(date.format(dateFormatter));
        } catch (Exception e) {
            dateTv.setText("");
        }
        dateCv.setOnClickListener(this);

        CardView themeCv = findViewById(R.id.settings_theme_card);
        TextView themeTitleTv = findViewById(R.id.settings_theme_title_tv);
        themeTitleTv.setText(getThemeName(currentThemeNum));
        themeCv.setOnClickListener(this);

        CardView dayNightCv = findViewById(R.id.settings_day_night_card);
        dayNightCv.setOnClickListener(this);

        CardView estFeedsCv = findViewById(R.id.settings_est_feeds_card);
        estFeedsPeriodTv = findViewById(R.id.settings_est_feeds_tv);
        // The stored value is an index into the est_feed_periods array, not a duration; the array
        // text at that index is what is shown.
        String estFeedsPeriod = getResources().getStringArray(R.array.est_feed_periods)[MainActivity.estimadedFeedingTimeLapseIndex];
        estFeedsPeriodTv.setText(estFeedsPeriod);
        estFeedsCv.setOnClickListener(this);

        CardView deleteAccountCv = findViewById(R.id.settings_delete_account_card);
        TextView deleteAccountName = findViewById(R.id.settings_delete_account_tv);
        deleteAccountName.setText(MainActivity.current_baby_name);
        deleteAccountCv.setOnClickListener(this);

        CardView timerCv = findViewById(R.id.settings_timer_card);
        timerCv.setOnClickListener(this);
        // When this flag has never been stored, the reader's default decides whether the card
        // reads on or off.
        doNotNeedTimer = storage.getBooleanProperty("do_not_need_timer");
        timerStateTv = findViewById(R.id.settings_feed_timer_tv);
        if (doNotNeedTimer) {
            timerStateTv.setText(getResources().getString(R.string.off_string));
        } else {
            timerStateTv.setText(getResources().getString(R.string.on_string));
        }

        CardView bottleCv = findViewById(R.id.settings_bottle_card);
        bottleCv.setOnClickListener(this);

        CardView backupCv = findViewById(R.id.settings_backup_to_drive_card);
        backupCv.setOnClickListener(this);

        CardView restoreCv = findViewById(R.id.settings_restore_from_drive_card);
        restoreCv.setOnClickListener(this);

        CardView exportCv = findViewById(R.id.settings_export_csv_card);
        exportCv.setOnClickListener(this);

        // Only non-pro users get a BillingManager here; pro users never need the purchase flow
        // unless getBillingManager is called.
        isPro = storage.getBooleanProperty("is_pro");
        if (!isPro) {
            mBillingManager = new BillingManager(AccountSettingsActivity.this, this);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the card that was tapped; every card set up in onCreate has a
        // case here.
        switch (view.getId()) {
            case R.id.settings_name_card:
                // The fragment reports the new name through onDialogPositiveClick on this
                // activity.
                DialogFragment dialog = EditNameDialogFragment.newInstance(this);
                dialog.show(getSupportFragmentManager(), "EditNameDialogFragment");
                break;
            case R.id.settings_date_card:
                // The picker opens on today's date, not on the stored birth date.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(AccountSettingsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so March 5, 2020 arrives as (2020, 2,
                        // 5) and becomes LocalDate.of(2020, 3, 5), stored as "2020-03-05".
                        String newDateString = LocalDate.of(year, monthOfYear + 1, dayOfMonth).toString();
                        // Only a changed date hits the database; the screen and the static fields
                        // update later in onBabyUpdated.
                        if (!MainActivity.current_baby_date.equals(newDateString)) {
                            Baby baby = new Baby(MainActivity.current_baby_id, MainActivity.current_baby_name, newDateString, storage.getIntProperty("current_theme_num"));
                            dbOperations.updateBaby(baby);
                        }
                    }
                }, year, month, day);
                // Caps the picker at now, so a birth date in the future cannot be chosen.
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpd.show();
                break;
            case R.id.settings_theme_card:
                showSelectThemeDialog();
                break;
            case R.id.settings_day_night_card:
                ChangeDayNightDialogFragment dfrag = ChangeDayNightDialogFragment.newInstance(this, timeFormatter, is24hour);
                dfrag.show(getSupportFragmentManager(), "ChangeDayNightDialogFragment");
                break;
            case R.id.settings_delete_account_card:
                showConfirmDeleteAccountDialog();
                break;
            case R.id.settings_est_feeds_card:
                showSelectEstFeedsPeriodDialog();
                break;
            case R.id.settings_timer_card:
                // -1 means the value was never saved, and 60 is used as the default in that case.
                int maxBreastfeedingTime = storage.getIntProperty("max_breastfeeding_time");
                if (maxBreastfeedingTime == -1) {
                    maxBreastfeedingTime = 60;
                }
                boolean recordStartTime = storage.getBooleanProperty("record_breastfeeding_start_time");
                BreastfeedingTimerDialogFragment bdfrag = BreastfeedingTimerDialogFragment.newInstance(this, doNotNeedTimer, maxBreastfeedingTime, recordStartTime);
                bdfrag.show(getSupportFragmentManager(), "BreastfeedingTimerDialogFragment");
                break;
            case R.id.settings_bottle_card:
                boolean addBottleQuantity = storage.getBooleanProperty("add_bottle_quantity");
                int bottleUnits = storage.getIntProperty("bottle_units");
                // -1 again means never saved, so the dialog opens with millilitres selected.
                if (bottleUnits == -1) {
                    bottleUnits = ML;
                }
                BottleSettingsDialogFragment bdsfrag = BottleSettingsDialogFragment.newInstance(this, addBottleQuantity, bottleUnits);
                bdsfrag.show(getSupportFragmentManager(), "BottleSettingsDialogFragment");
                break;
            case R.id.settings_backup_to_drive_card:
                exportDb();
                break;
            case R.id.settings_restore_from_drive_card:
                importDb();
                break;
            case R.id.settings_export_csv_card:
                // The CSV goes to shared external storage, which needs write permission first; if
                // permission is missing, the export resumes in onRequestPermissionsResult once it
                // is granted.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE);
                } else {
                    // Limits the query to the current baby's rows; the cursor comes back
                    // asynchronously in onGetDataForExport.
                    String selection = "(baby_id = " + MainActivity.current_baby_id + ")";
                    dbOperations.getData(selection);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each code resumes the action that asked for the permission; a denial, or an empty result
        // from a cancelled request, does nothing and shows nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String selection = "(baby_id = " + MainActivity.current_baby_id + ")";
                    dbOperations.getData(selection);
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE_DB_EXPORT: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ExportDBTask().execute();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_READ_EXT_STORAGE_DB_IMPORT: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPreImportDialog();
                }
                return;
            }
        }
    }

    /**
     * Result of the name dialog. The theme is taken from storage so the update does not overwrite
     * the baby's saved theme.
     */
    @Override
    public void onDialogPositiveClick(AppCompatDialogFragment dialog, String babyName) {
        if (!MainActivity.current_baby_name.equals(babyName)) {
            Baby baby = new Baby(MainActivity.current_baby_id, babyName, MainActivity.current_baby_date, storage.getIntProperty("current_theme_num"));
            dbOperations.updateBaby(baby);
        }
    }

    @Override
    public void onBabyUpdated(Baby baby) {
        if (!MainActivity.current_baby_name.equals(baby.getName())) {
            MainActivity.current_baby_name = baby.getName();
            nameTv.setText(MainActivity.current_baby_name);
        }
        if (!MainActivity.current_baby_date.equals(baby.getDate_of_birth())) {
            MainActivity.current_baby_date = baby.getDate_of_birth();
            // The date written by the picker is ISO, so this parse expects that form.
            LocalDate date = LocalDate.parse(MainActivity.current_baby_date);
            dateTv.setText(date.format(dateFormatter));
        }
    }

    @Override
    public void onAccountDeleted() {
        storage.addIntProperty("current_baby_position", -1);
        storage.addIntProperty("current_theme_num", RecContract.Themes.INDIGO_PINK);
        Intent intent = new Intent(AccountSettingsActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onGetDataForExport(Cursor data) {
        new ExportDatabaseCSVTask(data, MainActivity.current_baby_name).execute();
    }

    // shows a dialog box for the user to select a theme
    private void showSelectThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_theme);
        // Pro users get the full list; the plain list is used otherwise, and its last entry is
        // handled in the OK handler below.
        if (isPro) {
            builder.setSingleChoiceItems(R.array.themes_pro, currentThemeNum, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
        });
        } else {
            builder.setSingleChoiceItems(R.array.themes, currentThemeNum, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The checked position is the theme number itself, so list order must match the
                // RecContract.Themes values.
                int selectedTheme = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // For non-pro users the last row of the plain list does not apply a theme; it
                // opens the pro-version dialog instead.
                if ((!isPro) && (selectedTheme == (getResources().getStringArray(R.array.themes).length - 1))) {
                    removeAdsClicked();
                } else {
                    storage.addIntProperty("current_theme_num", selectedTheme);
                    Baby baby = new Baby(MainActivity.current_baby_id, MainActivity.current_baby_name, MainActivity.current_baby_date, selectedTheme);
                    dbOperations.updateBaby(baby);
                    // Recreating reruns onCreate, which calls setCustomTheme with the new number
                    // from storage before the views are inflated.
                    recreate();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Maps a stored theme number to its style. An unknown number matches no case, so the activity
     * keeps the theme it already had.
     */
    private void setCustomTheme(int themeNum) {
        switch (themeNum) {
            case RecContract.Themes.INDIGO_PINK:
                setTheme(R.style.IndigoPink);
                break;
            case RecContract.Themes.PURPLE_TEAL:
                setTheme(R.style.PurpleTeal);
                break;
            case RecContract.Themes.DEEP_ORANGE_GREEN:
                setTheme(R.style.DeepOrangeGreen);
                break;
            case RecContract.Themes.PURPLE_PINK:
                setTheme(R.style.PurplePink);
                break;
            case RecContract.Themes.PINK_GREEN:
                setTheme(R.style.PinkGreen);
                break;
            case RecContract.Themes.PURPLE_CYAN:
                setTheme(R.style.PurpleCyan);
                break;
            case RecContract.Themes.RED_TEAL:
                setTheme(R.style.RedTeal);
                break;
            case RecContract.Themes.BLUE_YELLOW:
                setTheme(R.style.BlueYellow);
                break;
            case RecContract.Themes.AMBER_PURPLE:
                setTheme(R.style.AmberPurple);
                break;
            case RecContract.Themes.TEAL_RED:
                setTheme(R.style.TealRed);
                break;
            case RecContract.Themes.ORANGE_BLUE:
                setTheme(R.style.OrangeBlue);
                break;
            case RecContract.Themes.VIOLET_GREEN:
                setTheme(R.style.VioletGreen);
                break;
        }
    }

    /**
     * Returns the display name for a theme number, or null when the number matches no case.
     */
    private String getThemeName(int themeNum) {
        String name = null;
        switch (themeNum) {
            case RecContract.Themes.INDIGO_PINK:
                name = getResources().getString(R.string.indigo_pink);
                break;
            case RecContract.Themes.PURPLE_TEAL:
                name = getResources().getString(R.string.purple_teal);
                break;
            case RecContract.Themes.DEEP_ORANGE_GREEN:
                name = getResources().getString(R.string.deep_orange_green);
                break;
            case RecContract.Themes.PURPLE_PINK:
                name = getResources().getString(R.string.purple_pink);
                break;
            case RecContract.Themes.PINK_GREEN:
                name = getResources().getString(R.string.pink_green);
                break;
            case RecContract.Themes.PURPLE_CYAN:
                name = getResources().getString(R.string.purple_cyan);
                break;
            case RecContract.Themes.RED_TEAL:
                name = getResources().getString(R.string.red_teal);
                break;
            case RecContract.Themes.BLUE_YELLOW:
                name = getResources().getString(R.string.blue_yellow);
                break;
            case RecContract.Themes.AMBER_PURPLE:
                name = getResources().getString(R.string.amber_purple);
                break;
            case RecContract.Themes.TEAL_RED:
                name = getResources().getString(R.string.teal_red);
                break;
            case RecContract.Themes.ORANGE_BLUE:
                name = getResources().getString(R.string.orange_blue);
                break;
            case RecContract.Themes.VIOLET_GREEN:
                name = getResources().getString(R.string.violet_green);
                break;
        }
        return name;
    }

    private void showSelectEstFeedsPeriodDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_estimated_feeding_period);
        // The list opens on the current index, and the OK handler reads whatever row is checked.
        builder.setSingleChoiceItems(R.array.est_feed_periods, MainActivity.estimadedFeedingTimeLapseIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // Picking the row already in use writes nothing.
                if (MainActivity.estimadedFeedingTimeLapseIndex != (selectedPosition)) {
                    // The index itself, not a minute count, is stored under this key, and onCreate
                    // reads it back as an array index.
                    storage.addIntProperty("estimated_feeding_lapse_minutes", selectedPosition);
                    MainActivity.estimadedFeedingTimeLapseIndex = selectedPosition;
                    String selectedEstFeedPeriod = getResources().getStringArray(R.array.est_feed_periods)[MainActivity.estimadedFeedingTimeLapseIndex];
                    estFeedsPeriodTv.setText(selectedEstFeedPeriod);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks for confirmation before deleting the current baby; on success DBOperations answers
     * through onAccountDeleted.
     */
    private void showConfirmDeleteAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.delete_account_name, MainActivity.current_baby_name));

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setPositiveButton(R.string.delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dbOperations.deleteAccount(MainActivity.current_baby_id);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onChangeDayNightDialogPositiveClick(LocalTime night_start,
                                   LocalTime night_end,
                                   LocalTime day_start,
                                   LocalTime day_end) {

        MainActivity.dayTimeStart = day_start.toString();
        MainActivity.dayTimeEnd = day_end.toString();
        MainActivity.nightTimeStart = night_start.toString();
        MainActivity.nightTimeEnd = night_end.toString();

        storage.addProperty("day_time_start", MainActivity.dayTimeStart);
        storage.addProperty("day_time_end", MainActivity.dayTimeEnd);
        storage.addProperty("night_time_start", MainActivity.nightTimeStart);
        storage.addProperty("night_time_end", MainActivity.nightTimeEnd);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AccountSettingsActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Reached when a non-pro user picks the locked theme entry; the fragment reports back through
     * this activity's ProVersionDialogListener methods.
     */
    private void removeAdsClicked() {
        DialogFragment dialog = ProVersionDialogFragment.newInstance(this);
        dialog.show(getSupportFragmentManager(), "ProVersionDialogFragment");
    }

    @Override
    public void onPurchaseRestored() {
        Intent intent = new Intent(AccountSettingsActivity.this, AccountSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public BillingManager getBillingManager() {
        if (mBillingManager == null) {
            mBillingManager = new BillingManager(AccountSettingsActivity.this, this);
        }
        return mBillingManager;
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Only the first purchase in the list is checked, and it must carry the premium_version
        // SKU; anything else, including an empty list, leaves the flags alone.
        if ((purchases.size() > 0) && (purchases.get(0).getSku().equals("premium_version"))) {
            storage.addBooleanProperty("is_pro", true);
            // Records that pro was just granted, alongside the is_pro flag itself, before
            // MainActivity restarts.
            storage.addBooleanProperty("is_pro_just_updated", true);
            Intent intent = new Intent(AccountSettingsActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The inner task keeps a reference to the activity so it can use its strings, formatters and
     * report methods once it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class ExportDatabaseCSVTask extends AsyncTask<Void, Void, Boolean> {
        private Cursor mCursor = null;
        private String mBabyName = null;
        private String exportDirStr;
        private File fileToWrite = null;

        ExportDatabaseCSVTask(Cursor cursor, String babyName) {
            this.mCursor = cursor;
            this.mBabyName = babyName;
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            // The folder sits under the external storage root and is created when missing; its
            // path is kept so the success message can show it.
            File exportDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyBabyData");
            exportDirStr = exportDir.toString();
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            String data_file_name;
            // One file per baby name, e.g. "MyBabyData_Anna.csv"; a later export for the same name
            // replaces the earlier file.
            data_file_name = "MyBabyData" + "_" + this.mBabyName + ".csv";

            fileToWrite = new File(exportDir, data_file_name);

            // The writer closes on every path, an I/O failure included
            try (FileOutputStream fos = new FileOutputStream(fileToWrite);
                 BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos))) {
                // The first line is a quoted title, the second the column headers, then a blank
                // line before the data rows.
                out.write("\"" + getString(R.string.app_name) + ": " + this.mBabyName + "\"" + "\n");
                out.write("##, " + getString(R.string.entry) + ", " + getString(R.string.date) + ", " + getString(R.string.time) + ", "
                + getString(R.string.end_date) + ", " + getString(R.string.end_time) + ", " + getString(R.string.duration) + ", "
                + getString(R.string.quantity_str) + ", " + getString(R.string.note) + "\n");
                out.write(System.lineSeparator());

                if (mCursor != null) {
                    // moveToFirst and the do-while below assume at least one row, which this count
                    // check ensures.
                    if (mCursor.getCount() > 0) {
                        // Numbers the rows actually written; a row that throws is skipped without
                        // advancing it, so the numbering has no gaps.
                        int i = 1;
                        mCursor.moveToFirst();
                        do {
                            try {
                                int title = mCursor.getInt(mCursor.getColumnIndex("title"));
                                String dateStr = mCursor.getString(mCursor.getColumnIndex("date"));
                                String timeStr = mCursor.getString(mCursor.getColumnIndex("time"));
                                // A date or time that does not parse throws here, and the whole
                                // row is dropped by the catch below.
                                LocalDate date = LocalDate.parse(dateStr);
                                LocalTime time = LocalTime.parse(timeStr);
                                String entry = titleIdToString(title);
                                String date_ = date.format(dateFormatter);
                                String time_ = time.format(timeFormatter);
                                String end_date = "";
                                String end_time = "";
                                String duration = "";
                                String quantity = "";
                                String spare = mCursor.getString(mCursor.getColumnIndex("spare"));
                                String note;
                                if (spare == null) {
                                    note = "";
                                } else {
                                    // quotes inside a quoted CSV field are doubled
                                    note = spare.trim().replace("\"", "\"\"");
                                }

                                // Only some entry types fill the extra columns; every other type
                                // leaves them as empty strings.
                                switch (title) {
                                    case RecContract.RecEntry.LEFT_BREAST:
                                    case RecContract.RecEntry.RIGHT_BREAST:
                                        // feeding_duration holds seconds; zero leaves the duration
                                        // blank instead of writing "00:00".
                                        int d = mCursor.getInt(mCursor.getColumnIndex("feeding_duration"));
                                        if (d > 0) {
                                            duration = secondsToTimerStr(d);
                                        }
                                        break;
                                    case RecContract.RecEntry.BOTTLE:
                                        // Written as a double, e.g. 120 becomes "120.0", with no
                                        // unit.
                                        quantity = String.valueOf(mCursor.getDouble(mCursor.getColumnIndex("quantity")));
                                        break;
                                    case RecContract.RecEntry.BOTH_BREASTS:
                                        int d1 = mCursor.getInt(mCursor.getColumnIndex("feeding_duration"));
                                        int d2 = mCursor.getInt(mCursor.getColumnIndex("both_right_duration"));
                                        // Both-breast feeds sum the left and right durations, e.g.
                                        // 300 + 420 seconds gives 720, written as "12:00".
                                        if ((d1 + d2) > 0) {
                                            duration = secondsToTimerStr(d1 + d2);
                                        }
                                        break;
                                    case RecContract.RecEntry.SLEEP:
                                        String end_date_str = mCursor.getString(mCursor.getColumnIndex("end_date"));
                                        String end_time_str = mCursor.getString(mCursor.getColumnIndex("end_time"));
                                        // A sleep row whose end date or time does not parse throws
                                        // here and is skipped like any other bad row.
                                        LocalDate end_date_ld = LocalDate.parse(end_date_str);
                                        LocalTime end_time_lt = LocalTime.parse(end_time_str);
                                        end_date = end_date_ld.format(dateFormatter);
                                        end_time = end_time_lt.format(timeFormatter);
                                        break;
                                }

                                // Every field is quoted so that commas inside names or notes stay
                                // within one column.
                                out.write("\"" + String.valueOf(i) + "\"" + ",\"" + entry + "\",\"" + date_ + "\",\"" + time_ + "\",\"" + end_date + "\",\""
                                        + end_time + "\",\"" + duration + "\",\"" + quantity + "\",\"" + note + "\"" + System.lineSeparator());
                                i++;
                            } catch (Exception e) {
                                // don't do anything
                            }

                            // Advancing sits outside the per-row try, so a bad row never stalls
                            // the loop.
                            mCursor.moveToNext();

                        } while (!mCursor.isAfterLast());
                    }
                }
            } catch (IOException e) {
                // Any write failure makes onPostExecute show the failure toast.
                return false;
            } finally {
                // The cursor is closed whichever way the block exits, since this task received it
                // from onGetDataForExport.
                if (mCursor != null) {
                    mCursor.close();
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                reportExportSuccess(exportDirStr);
            } else {
                reportExportFail();
            }
        }
    }

    /**
     * Copies the raw records.db file byte for byte into Downloads under a name stamped with the
     * current date and time.
     */
    private class ExportDBTask extends AsyncTask<Void, Void, Boolean> {
        String inFileName;

        ExportDBTask() {
            // The database path is resolved when the task is built, before it starts running.
            inFileName = getApplicationContext().getDatabasePath("records.db").toString();
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            // A local formatter that shadows the field of the same name: two-digit day, a dot, the
            // standalone month text and the four-digit year.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.LLLyyyy");
            File exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            LocalDateTime today = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();
            String currentDate = today.toLocalDate().format(dateFormatter);
            String currentTime = today.toLocalTime().format(timeFormatter);
            // The BreastFeedingBackup prefix is what showImportDialog searches for when it lists
            // restorable files.
            String data_file_name = "BreastFeedingBackup" + "_" + currentDate + "_" + currentTime + ".db";
            File file = new File(exportDir, data_file_name);
            File inFile = new File(inFileName);
            // Both streams close on every path, a failed read or write included
            try (FileInputStream fileInputStream = new FileInputStream(inFile);
                 OutputStream fileOutputStream = new FileOutputStream(file)) {
                byte buffer[] = new byte[1024];
                int length;
                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // bytes just read.
                while ((length = fileInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
                fileOutputStream.flush();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                showMessage(getString(R.string.backup_success));
            } else {
                showMessage(getString(R.string.export_fail));
            }
        }
    }

    /**
     * Copies a chosen backup file over records.db, replacing the current database contents.
     */
    private class ImportDBTask extends AsyncTask<Void, Void, Boolean> {
        String outFileName;
        File inFile;

        ImportDBTask(File inputFile) {
            this.inFile = inputFile;
            outFileName = getApplicationContext().getDatabasePath("records.db").toString();
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            // A file that has vanished since it was listed makes the task fail without touching
            // the database.
            if (inFile.exists()) {
                // Both streams close on every path, a failed read or write included
                try (FileInputStream fileInputStream = new FileInputStream(inFile);
                     OutputStream fileOutputStream = new FileOutputStream(outFileName)) {
                    int length;
                    byte buffer[] = new byte[1024];
                    // Same chunked copy as the export: up to 1024 bytes per pass until read
                    // returns -1.
                    while ((length = fileInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                    fileOutputStream.flush();
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                showMessage(getString(R.string.import_success));
            } else {
                showMessage(getString(R.string.import_fail));
            }
        }
    }

    /**
     * With write permission the backup starts at once; otherwise it resumes from
     * onRequestPermissionsResult with code 6.
     */
    private void exportDb() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE_DB_EXPORT);
        } else {
            (new ExportDBTask()).execute();
        }
    }

    /**
     * Restoring needs read permission; once it is granted, the flow continues with the same
     * pre-import dialog.
     */
    private void importDb() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXT_STORAGE_DB_IMPORT);
        } else {
            showPreImportDialog();
        }
    }

    /**
     * First tells the user that the backup must be in Downloads; only OK goes on to list the files
     * found there.
     */
    private void showPreImportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.make_sure_file_exists_in_downloads));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showImportDialog();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showImportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Backups are looked for in the public Downloads folder, the same one ExportDBTask writes
        // to.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final ArrayList<File> chosenFiles = new ArrayList<>();
        if (dir.listFiles().length > 0) {
            for (File f : dir.listFiles()) {
                // Only plain files whose names contain the export prefix are offered, so other
                // downloads are ignored.
                if (f.isFile() && f.getName().contains("BreastFeedingBackup")) {
                    chosenFiles.add(f);
                }
            }
            if (chosenFiles.size() > 0) {
                // fileNames and chosenFiles share indexes, so the checked row maps straight to its
                // File.
                String[] fileNames = new String[chosenFiles.size()];
                for (int j = 0; j < chosenFiles.size(); j++) {
                    fileNames[j] = chosenFiles.get(j).getName();
                }
                builder.setTitle(R.string.restore_file_question);
                // Row 0 starts checked, so pressing OK always has a valid position to read.
                builder.setSingleChoiceItems(fileNames, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        (new ImportDBTask(chosenFiles.get(position))).execute();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.show();
            } else {
                reportBackupNotFound();
            }
        } else {
            // An empty Downloads folder gets the same not-found message as a folder holding no
            // matching backups.
            reportBackupNotFound();
        }
    }

    private void reportBackupNotFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.backup_not_found);
        builder.setMessage(R.string.make_sure_file_exists_in_downloads);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Appends the folder path when known, so the user can find the exported CSV.
     */
    private void reportExportSuccess(String exportDirStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = getString(R.string.export_success);
        if (exportDirStr != null) {
            msg += " " + exportDirStr;
        }
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void reportExportFail() {
        Toast.makeText(getBaseContext(), R.string.export_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * Maps an entry type code to its localized label for the CSV; an unknown code gives an empty
     * label.
     */
    private String titleIdToString(int id) {
        String name = "";
        switch (id) {
            case RecContract.RecEntry.LEFT_BREAST:
                name = getString(R.string.left_breast);
                break;
            case RecContract.RecEntry.RIGHT_BREAST:
                name = getString(R.string.right_breast);
                break;
            case RecContract.RecEntry.BOTTLE:
                name = getString(R.string.bottle);
                break;
            case RecContract.RecEntry.SOLIDS:
                name = getString(R.string.solids);
                break;
            case RecContract.RecEntry.DIAPER_WET:
                name = getString(R.string.wet_diaper);
                break;
            case RecContract.RecEntry.DIAPER_DIRTY:
                name = getString(R.string.dirty_diaper);
                break;
            case RecContract.RecEntry.BOTH_BREASTS:
                name = getString(R.string.both_breasts);
                break;
            case RecContract.RecEntry.SLEEP:
                name = getString(R.string.sleeping);
                break;
        }
        return name;
    }

    @Override
    public void onBreastfeedingTimerDialogPositiveClick(boolean do_not_need_timer,
                                                        int maxBreastfeedingTime, boolean recordStartTime) {
        doNotNeedTimer = do_not_need_timer;
        storage.addBooleanProperty("do_not_need_timer", do_not_need_timer);
        if (do_not_need_timer) {
            timerStateTv.setText(getResources().getString(R.string.off_string));
        } else {
            timerStateTv.setText(getResources().getString(R.string.on_string));
        }
        storage.addIntProperty("max_breastfeeding_time", maxBreastfeedingTime);
        storage.addBooleanProperty("record_breastfeeding_start_time", recordStartTime);
    }

    @Override
    public void onBottleSettingsDialogPositiveClick(boolean addBottleQuantity, int measurement) {
        storage.addBooleanProperty("add_bottle_quantity", addBottleQuantity);
        storage.addIntProperty("bottle_units", measurement);
    }

    @Override
    protected void onDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Formats seconds as [h:]mm:ss. For example, 3725 gives hours 1, minutes 125 / 60 = 2 and
     * seconds 5, which is "1:02:05"; 59 gives "00:59". Hours are never padded.
     */
    private String secondsToTimerStr (int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        // Taking % 3600 and then % 60 gives the same result as seconds % 60.
        int secs = seconds % 3600 % 60;
        String timerStr = "";
        if (hours > 0) {
            timerStr += hours + ":";
        }
        if (minutes < 10) {
            timerStr += "0" + minutes;
        } else {
            timerStr += minutes;
        }
        if (secs < 10) {
            timerStr += ":" + "0" + secs;
        } else {
            timerStr += ":" + secs;
        }

        return timerStr;
    }
}
