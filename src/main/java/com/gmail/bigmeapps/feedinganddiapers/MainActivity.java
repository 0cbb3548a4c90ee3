/*
 * Hosts the app's main screen. It applies the saved colour theme before the layout is inflated,
 * then asks DBOperations for the list of babies and, in onGetAllBabies, fills a toolbar spinner
 * with their names plus a trailing "add baby" entry. Choosing a baby writes its id, name and date
 * of birth into public static fields shared with other classes, may restart the activity when that
 * baby's theme differs, and requests the last operations data from DBOperations. A bottom
 * navigation bar swaps new fragment instances into one container and records the active fragment
 * in mFragment/mFragmentTag, which onRecordRestored uses to route undo results. Ads, consent and
 * billing start only for non-pro users after the first launch, and pro status is re-checked
 * through BillingManager on every resume.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.gmail.bigmeapps.feedinganddiapers.billing.BillingManager;
import com.gmail.bigmeapps.feedinganddiapers.billing.BillingProvider;
import com.gmail.bigmeapps.feedinganddiapers.data.Baby;
import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.data.Record;
import com.gmail.bigmeapps.feedinganddiapers.euconsent.CustomGdprHelper;
import com.gmail.bigmeapps.feedinganddiapers.healthcareactivitypackage.HealthCareActivity;
import com.gmail.bigmeapps.feedinganddiapers.interfaces.RecordDeleted;
import com.gmail.bigmeapps.feedinganddiapers.linksactivitypackage.LinksActivity;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Implements the listener interfaces of its dialogs, DBOperations, BillingManager and the consent
 * helper, so each of them reports straight back to this activity.
 */
public class MainActivity extends AppCompatActivity
        implements AddNewBabyDialogFragment.AddNewBabyDialogListener,
        DBOperations.MainActivityAsyncResponse,
        AppAboutsDialogFragment.AppAboutsDialogListener,
        BillingProvider, BillingManager.BillingUpdatesListener,
        ProVersionDialogFragment.ProVersionDialogListener,
        RecordDeleted, CustomGdprHelper.CustomGdprHelperListener {
    public static final String LAST_FEEDING_TITLE = "last_feeding_title";
    public static final String LAST_DIAPERS_CHANGE_TITLE = "last_diapers_change_title";
    // Constants for shared preferences
    public static final String INSTALLATION_DATE = "installation_date";
    /**
     * Holds the day of the last successful purchase query as a LocalDate.toString value;
     * verifyPurchaseIfNeeded reads it and verifyPurchase rewrites it.
     */
    public static final String VERIFICATION_DATE = "verification_date";
    /**
     * Key for estimadedFeedingTimeLapseIndex; onCreate writes 3 under it when getIntProperty
     * returns -1, which this class treats as "not stored".
     */
    public static final String ESTIMATED_FEEDING_TIME_LAPSE_INDEX = "estimated_feeding_lapse_minutes";
    /**
     * Read before super.onCreate so the theme applies to the views; the baby spinner overwrites it
     * when a baby with another theme is selected.
     */
    public static final String CURRENT_THEME_NUM = "current_theme_num";
    /**
     * Spinner index of the selected baby; onBabyAdded writes the previous baby count here, the
     * index just after the babies loaded so far.
     */
    public static final String CURRENT_BABY_POSITION = "current_baby_position";
    public static final String TIP_CHANGE_STYLE_SHOWN = "tip_style_shown";
    public static final String DONT_SHOW_TIPS = "do_not_show_tips";
    /**
     * Number of onCreate runs; onCreate reads the old value before storing value + 1, so 0 means
     * the first launch.
     */
    public static final String USE_COUNT = "use_count";
    public static final String GOT_RATE_RESPONSE = "got_rate_response";
    public static final String IS_PRO = "is_pro";
    /**
     * Set by onPurchasesUpdated just before the restart, so the next onCreate shows the "app
     * updated" toast once and then clears the flag.
     */
    public static final String IS_PRO_JUST_UPDATED = "is_pro_just_updated";
    public static final String SLEEPING = "sleeping";

    // Day and night times
    public static final String DAY_TIME_START = "day_time_start";
    public static final String DAY_TIME_END = "day_time_end";
    public static final String NIGHT_TIME_START = "night_time_start";
    public static final String NIGHT_TIME_END = "night_time_end";

    // Current baby data
    public static volatile int current_baby_id; // _id of the current baby in DB
    /**
     * Set together with current_baby_id from the babies array each time a real baby is picked in
     * the spinner.
     */
    public static volatile String current_baby_name;
    public static volatile String current_baby_date;
    // Is pro version purchased?
    public static volatile boolean isPro;

    // Last feeding data
    public static volatile int lastFeedingTitle;
    public static volatile int lastFeedingId;
    public static volatile String lastFeedingDate;
    public static volatile String lastFeedingTime;
    public static volatile double lastFeedingQuantity;
    public static volatile String lastFeedingNote;
    public static volatile int lastLeftDur;
    public static volatile int lastRightDur;
    // Last diapers change data
    public static volatile int lastDiapersChangeTitle;
    public static volatile int lastDiapersId;
    public static volatile String lastDiapersChangeDate;
    public static volatile String lastDiapersChangeTime;
    public static volatile String lastDiapersNote;
    // Last sleep
    public static volatile int sleepId;
    public static volatile String sleepStartDate;
    public static volatile String sleepStartTime;
    public static volatile String sleepEndDate;
    public static volatile String sleepEndTime;
    public static volatile String sleepNote;

    public static volatile int estimadedFeedingTimeLapseIndex; // estimated feeding time lapse to be added when no end data for last feeding was added
    /**
     * These four hold LocalTime.toString values, for example "06:00", loaded or defaulted in
     * onCreate.
     */
    public static String dayTimeStart; // time of start of the baby day
    public static String dayTimeEnd; // time of end of the baby day
    public static String nightTimeStart; // time of start of the baby night
    public static String nightTimeEnd; // time of end of the baby night

    // Fields
    private Baby babies[]; // Array of the babies records
    private AppCompatSpinner spinner;
    private int current_baby_position; // position of a current baby in SharedPreferences
    /**
     * Also the spinner position of the trailing "add baby" entry, because the names array has one
     * more slot than there are babies.
     */
    private int mBabyCount; // number of records in babies array
    private boolean is24hour; // if time format is 24 hours
    private DateTimeFormatter dateFormatter; // date format according to the device date and time settings
    private DateTimeFormatter timeFormatter; // time format according to the device date and time settings

    private FloatingActionButton fab;
    public BottomNavigationView bottomNavigationView;
    /**
     * mFragment and mFragmentTag always describe the fragment last committed through setMFragment;
     * onRecordRestored casts mFragment according to the tag.
     */
    private Fragment mFragment;
    private String mFragmentTag;

    // Data bases operations
    private DBOperations dbOperations;

    // Shared preferences, number of app launches
    private PersistentStorage storage;

    // Billing Manager
    private BillingManager mBillingManager;

    /**
     * Null unless onCreate created it for launches 2 to 10 of a non-pro user, or the "reset EU
     * consent" menu item created it later.
     */
    private CustomGdprHelper customGdprHelper;

    /**
     * Sets up theme, layout, stored defaults, ads and billing, then starts the async baby query
     * and commits a first MainFragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set the custom theme of the app (color of action bar and other components)
        storage = PersistentStorage.getInstance(this);
        // setTheme only affects views inflated after it, which is why the theme is chosen before
        // super.onCreate and setContentView.
        int current_theme_num = storage.getIntProperty(CURRENT_THEME_NUM);

        if(current_theme_num == -1) {
            current_theme_num = RecContract.Themes.PURPLE_PINK;
            storage.addIntProperty(CURRENT_THEME_NUM, current_theme_num);
        }
        setCustomTheme(current_theme_num);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Wait screen
        findViewById(R.id.screen_wait).setVisibility(View.VISIBLE);

        // Bring the records from the DB
        dbOperations = new DBOperations(getApplicationContext(), this);
        // Asynchronous; the cursor arrives later in onGetAllBabies, which builds the spinner and
        // selects a baby.
        dbOperations.getAllBabies();


        // Define if 24 or 12 hours format
        is24hour = DateFormat.is24HourFormat(getApplicationContext());

        // Formats of date and time
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        // Matches the device's 12/24-hour setting; both formatters and is24hour are passed on to
        // the add-record dialog.
        timeFormatter = AppUtils.getTimeFormatter(is24hour);

        isPro = storage.getBooleanProperty(IS_PRO);
        // If it is not pro version of the app load ads
        // Initialise Admob and consent dialog if needed
        int count = storage.getIntProperty(USE_COUNT);
        if(count == -1) {
            count = 0;
        }
        // The stored counter moves ahead now, while count keeps the old value for the checks
        // below.
        storage.addIntProperty(USE_COUNT, count + 1);

        // Example: on the very first launch count is 0, so no ads, consent helper or billing
        // manager are created; a pro user never gets them here.
        if(!isPro && count > 0) {
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admob_app_id));

            // count 1 through 9, i.e. launches 2 to 10, create the consent helper; later launches
            // reach it only through the menu item.
            if(count < 10) {
                customGdprHelper = new CustomGdprHelper(this);
                customGdprHelper.initialise();
            }
            // Pro users get a BillingManager only later, lazily through getBillingManager, for
            // instance when onResume verifies the purchase.
            mBillingManager = new BillingManager(this, this);
        }

        // Shows the one-time notice after a purchase restarted the activity, then clears the flag
        // so it is not repeated.
        if(storage.getBooleanProperty(IS_PRO_JUST_UPDATED)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_updated),
                    Toast.LENGTH_LONG).show();
            storage.addBooleanProperty(IS_PRO_JUST_UPDATED, false);
        }

        dayTimeStart = storage.getStringProperty(DAY_TIME_START);
        dayTimeEnd = storage.getStringProperty(DAY_TIME_END);
        nightTimeStart = storage.getStringProperty(NIGHT_TIME_START);
        nightTimeEnd = storage.getStringProperty(NIGHT_TIME_END);

        // Set default day and night bounds if they were not stored yet
        if(dayTimeStart == null || dayTimeEnd == null || nightTimeStart == null
                || nightTimeEnd == null) {
            // Night starts at 21:00, day starts at 6:00
            LocalTime nightStart = LocalTime.of(21, 0, 0);
            nightTimeStart = nightStart.toString();
            LocalTime dayStart = LocalTime.of(6, 0, 0);
            dayTimeStart = dayStart.toString();
            // Each bound ends one nanosecond before the next starts: night ends at
            // "05:59:59.999999999" and day ends at "20:59:59.999999999", so the two ranges meet
            // without overlapping.
            nightTimeEnd = dayStart.minusNanos(1).toString();
            dayTimeEnd = nightStart.minusNanos(1).toString();
            storage.addProperty(DAY_TIME_START, dayTimeStart);
            storage.addProperty(DAY_TIME_END, dayTimeEnd);
            storage.addProperty(NIGHT_TIME_START, nightTimeStart);
            storage.addProperty(NIGHT_TIME_END, nightTimeEnd);
        }

        // ESTIMATED_FEEDING_TIME_LAPSE_INDEX
        estimadedFeedingTimeLapseIndex = storage.getIntProperty(ESTIMATED_FEEDING_TIME_LAPSE_INDEX);
        if(estimadedFeedingTimeLapseIndex == -1) {
            estimadedFeedingTimeLapseIndex = 3;
            storage.addIntProperty(ESTIMATED_FEEDING_TIME_LAPSE_INDEX, estimadedFeedingTimeLapseIndex);
        }


        // Obtain reference to the spinner
        spinner = findViewById(R.id.spinner_baby_nav);

        // FAB - add new record
        fab = findViewById(R.id.fab);
        // The FAB opens the add-record dialog only when the fragment tagged with MainFragment's
        // simple name exists and is visible, because that dialog needs that fragment.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get tag of the MainFragment
                String tag = MainFragment.class.getSimpleName();
                // Get main fragment from FragmentManager
                Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(tag);

                if(mainFragment != null && mainFragment.isVisible()) {
                    // Start dialog fragment for adding new records
                    AddNewRecordDialogFragment addNewRecordDialog = AddNewRecordDialogFragment.newInstance((MainFragment) mainFragment, dateFormatter, timeFormatter, is24hour);
                    addNewRecordDialog.show(getSupportFragmentManager(), AddNewRecordDialogFragment.class.getSimpleName());
                }
            }
        });

        // Bottom Navigation Bar
        bottomNavigationView = findViewById(R.id.bottom_navigation);

        // Attach a listener
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            // Every tap builds a new fragment instance and replaces the container, so a fragment's
            // state is not kept when switching tabs.
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Fragment fragment;
                FragmentManager fragmentManager;
                FragmentTransaction fragmentTransaction;
                String fragmentTag;

                // Unknown menu ids fall back to the home tab, so fragment and fragmentTag are
                // always assigned.
                switch(menuItem.getItemId()) {
                    case R.id.home:
                        fragmentTag = MainFragment.class.getSimpleName();
                        fragment = MainFragment.newInstance();
                        break;
                    case R.id.all_records:
                        fragmentTag = MainRecordsFragment.class.getSimpleName();
                        fragment = MainRecordsFragment.newInstance();
                        break;
                    case R.id.statistics:
                        fragmentTag = StatisticsFragment.class.getSimpleName();
                        fragment = new StatisticsFragment();
                        break;
                    default:
                        fragmentTag = MainFragment.class.getSimpleName();
                        fragment = MainFragment.newInstance();
                }

                // Get the fragment manager and beginMainTransaction
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // The tag given here is what findFragmentByTag later uses to find MainFragment for
                // the FAB, the spinner and onGetLastOperationsData.
                fragmentTransaction.replace(R.id.main_fragment_container, fragment, fragmentTag);

                // load selected fragment
                fragmentTransaction.commit();

                // show fab only for MainFragment
                if(fragment.getTag().equals(MainFragment.class.getSimpleName())) {
                    if(!fab.isShown()) {
                        fab.show();
                    }
                } else if(fab.isShown()) {
                    fab.hide();
                }

                // Keeps mFragment and mFragmentTag current so onRecordRestored reaches the visible
                // fragment.
                setMFragment(fragment, fragmentTag);

                return true;
            }
        });

        // Remember the installation date on the first launch
        String installation_date = storage.getStringProperty(INSTALLATION_DATE);

        // A missing installation date marks the first run; the date is stored as a
        // LocalDate.toString value and the breastfeeding start-time option is turned on by
        // default.
        if(installation_date == null) {
            // Set installation date
            LocalDate localDate = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate();
            storage.addProperty(INSTALLATION_DATE, localDate.toString());
            storage.addBooleanProperty("record_breastfeeding_start_time",
                    true);
        }

        // Start with the MainFragment
        MainFragment startFragment = MainFragment.newInstance();
        // The first MainFragment gets "is_first_launch" = true in its arguments; fragments made by
        // the navigation bar get no such argument.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_first_launch", true);
        startFragment.setArguments(bundle);

        // Get the fragment manager and beginMainTransaction
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The tag is MainFragment's simple name, the same string as the "MainFragment" literal
        // used in the spinner listener and onGetLastOperationsData.
        fragmentTransaction.replace(R.id.main_fragment_container,
                startFragment, MainFragment.class.getSimpleName());

        // load selected fragment
        fragmentTransaction.commit();

        setMFragment(startFragment, MainFragment.class.getSimpleName());
    }

    /**
     * Pro users lose the buy item and the consent reset, the consent reset is also hidden outside
     * the EEA unless the location is unknown, and the links item is always hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Hide "Buy Pro" item if it is already bought
        if(isPro) {
            menu.findItem(R.id.action_pro).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_reset_eu_consent).setVisible(false).setEnabled(false);
        }

        // Hide "Reset EU consent" item if it is not a European location
        if(!ConsentInformation.getInstance(getApplicationContext())
                .isRequestLocationInEeaOrUnknown()) {
            menu.findItem(R.id.action_reset_eu_consent).setVisible(false).setEnabled(false);
        }

        // Hide "Links" item
        menu.findItem(R.id.action_links).setVisible(false).setEnabled(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each case falls through to super.onOptionsItemSelected after its action, because the
        // switch only breaks.
        switch (item.getItemId()) {
            case R.id.action_app_share:
                String packageName = getApplicationContext().getPackageName();
                Intent sharingIntent = new Intent();
                // Shares plain text holding the app's store listing URL built from this package
                // name.
                sharingIntent.setAction(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                                + packageName);
                startActivity(sharingIntent);
                break;
            case R.id.action_about:
                showAppAboutsDialog();
                break;
            case R.id.action_settings:
                Intent intent = new Intent(MainActivity.this,
                        AccountSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.action_pro:
                showProVersionDialog();
                break;
            case R.id.action_new_foods:
                startActivity(new Intent(MainActivity.this,
                        NewFoodsActivity.class));
                break;
            case R.id.action_links:
                startActivity(new Intent(MainActivity.this,
                        LinksActivity.class));
                break;
            case R.id.action_medicines:
                startActivity(new Intent(MainActivity.this,
                        HealthCareActivity.class));
                break;
            case R.id.action_feedback:
                // Send an email
                final Intent intentFeedback = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("mailto:" + "support@app.example"));
                // ACTION_SENDTO with a mailto URI fails with ActivityNotFoundException when no
                // mail app is installed, and that case is reported with a toast.
                try {
                    startActivity(intentFeedback); } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_mail_clients),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_reset_eu_consent:
                // The helper may not exist yet, because onCreate only builds it for launches 2 to
                // 10 of non-pro users.
                if(customGdprHelper != null) {
                    customGdprHelper.resetConsent();
                } else {
                    customGdprHelper = new CustomGdprHelper(this);
                    customGdprHelper.resetConsent();
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each resume gives verifyPurchaseIfNeeded a chance to run; it queries billing only under its
     * own date rules.
     */
    @Override
    protected void onResume() {
        super.onResume();
        verifyPurchaseIfNeeded();
    }

    /**
     * Rebuilds the babies array and the spinner from the cursor and selects the stored position;
     * an empty cursor only closes it and opens the add-baby dialog.
     */
    @Override
    public void onGetAllBabies(Cursor cursor) {
        cursor.moveToFirst();
        mBabyCount = cursor.getCount();
        if(mBabyCount != 0) {
            babies = new Baby[mBabyCount];
            // Creates array of babies
            int i = 0;
            // do-while is used because moveToFirst already placed the cursor on a row, and
            // mBabyCount > 0 ensures one exists.
            do {
                Baby baby = new Baby(cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("baby_id")),
                        cursor.getString(cursor.getColumnIndex("date_of_birth")),
                        cursor.getInt(cursor.getColumnIndex("theme_id")));
                babies[i++] = baby; // Add single baby to the array of babies
                cursor.moveToNext();
            } while (!cursor.isAfterLast());

            cursor.close();

            // Create adapter for Spinner
            // Convert Cursor to Array of Strings
            String[] babyNames = new String[mBabyCount + 1];
            for(int j = 0; j < mBabyCount; j++) {
                babyNames[j] = babies[j].getName();
            }
            babyNames[mBabyCount] = getResources().getString(R.string.add_baby);

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(),
                    R.layout.spinner_baby_nav_item, babyNames);
            spinner.setAdapter(arrayAdapter);

            // Set the position of the current baby from persistent storage
            current_baby_position = storage.getIntProperty(CURRENT_BABY_POSITION);
            // -1 means nothing stored, so the first baby is selected.
            if(current_baby_position == -1) {
                current_baby_position = 0;
            }

            // Click listener
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Choosing "add baby" opens the dialog without changing the current baby; the
                    // negative click later puts the spinner back.
                    if(position == mBabyCount) { // Clicked item is "Add baby" string
                        showAddNewBabyDialog();
                    } else { // position is real array position
                        // Keep the previous baby id to save its timers
                        int bid = current_baby_id;
                        current_baby_id = babies[position].get_id();
                        current_baby_name = babies[position].getName();
                        current_baby_date = babies[position].getDate_of_birth();
                        // Current baby position is required in order to provide correct
                        // position for Spinner in case a user pressed "x" on the dialog for
                        // a new baby and we need to show again previously selected baby
                        current_baby_position = position;
                        storage.addIntProperty(CURRENT_BABY_POSITION, current_baby_position);

                        // Theme of the selected baby differs from the current one
                        if(babies[position].getTheme_id() !=
                                storage.getIntProperty(CURRENT_THEME_NUM)) {
                            storage.addIntProperty(CURRENT_THEME_NUM, babies[position].getTheme_id());
                            // Save active timers params to the DB
                            MainFragment mainFragment = (MainFragment)
                                    getSupportFragmentManager().findFragmentByTag("MainFragment");
                            if(mainFragment != null) {
                                mainFragment.saveBreastfeedingTimerParams(bid);
                            }

                            // Restart the activity with the new theme
                            Intent intent = new Intent(MainActivity.this,
                                    MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        // Load last operations data for a new baby
                        dbOperations.getLastOperationsData();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // (Re-)Select position
            spinner.setSelection(current_baby_position);
        } else {
            // With no babies, the cursor is closed and the user is asked to add the first baby.
            cursor.close();
            // No babies yet - ask to add one
            showAddNewBabyDialog();
        }

    }

    /**
     * Stores the old count as the new position and reloads the list, which rebuilds the spinner
     * and selects that position.
     */
    @Override
    public void onBabyAdded(Baby baby) {
        // Store the position of the newly added baby
        storage.addIntProperty(CURRENT_BABY_POSITION, mBabyCount);

        dbOperations.getAllBabies();
    }

    /**
     * Hides the wait screen of an existing MainFragment, or commits a new MainFragment when none
     * is attached under the "MainFragment" tag.
     */
    @Override
    public void onGetLastOperationsData() {
        // Get an instance of the MainFragment
        MainFragment mainFragment = (MainFragment)
                getSupportFragmentManager().findFragmentByTag("MainFragment");
        if(mainFragment != null) {
            // Hide wait screen
            mainFragment.setWaitScreen(false);
        } else {
            // Create new fragment
            mainFragment = MainFragment.newInstance();

            // Get the fragment manager and beginMainTransaction
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.main_fragment_container, mainFragment, "MainFragment");

            // load selected fragment
            fragmentTransaction.commit();

            setMFragment(mainFragment, "MainFragment");
        }
    }

    @Override
    public void onRecordRestored() {
        // Only these two tags are routed; mFragment is cast to the response interface for its tag,
        // and any other tag does nothing.
        if(mFragmentTag.equals("RecordsTabTwoFragment")) {
            ((DBOperations.RecordsRecyclerViewAsyncResponse) mFragment).onRecordUpdated();
        } else if(mFragmentTag.equals("MainFragment")) {
            ((DBOperations.MainFragmentAsyncResponse) mFragment).onRecordUpdated();
        }
    }

    /**
     * Opens the add-baby dialog, whose buttons call back into onDialogPositiveClick or
     * onDialogNegativeClick.
     */
    private void showAddNewBabyDialog() {
        DialogFragment addNewBabyDialogFragment =
                AddNewBabyDialogFragment.newInstance();
        addNewBabyDialogFragment.show(getSupportFragmentManager(),
                AddNewBabyDialogFragment.class.getSimpleName());
    }

    @Override
    public void onDialogPositiveClick(String name, String dob) {
        // Check if such baby was already added
        Baby addingBaby = new Baby(name, dob, RecContract.Themes.PURPLE_PINK); //int theme id 3 - default
        boolean alreadyExists = false;
        if(babies != null) {
            for(Baby baby : babies) {
                if (name.equals(baby.getName()) && dob.equals(baby.getDate_of_birth())) {
                    // Set spinner position
                    spinner.setSelection(current_baby_position);
                    // and break the cycle and show a Toast about baby already existing
                    alreadyExists = true;
                    String profile = getResources().getString(R.string.profile);
                    String already = getResources().getString(R.string.already_exists);
                    // Example: name "Ann" and dob "1/2/20" give profile + "Ann, 1/2/20\"" +
                    // already.
                    String info = profile + name + ", " + dob + "\"" + already;
                    Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }

        // If not already exists - add it
        if(!alreadyExists) {
            dbOperations.addBaby(addingBaby);
        }
    }

    @Override
    public void onDialogNegativeClick() {
        // Set position of the current baby
        if(mBabyCount != 0) {
            spinner.setSelection(current_baby_position);
        } else {
            // Get all babies
            dbOperations.getAllBabies();
        }
    }

    /**
     * Maps a stored theme number to its NoActionBar style; a number with no case leaves the
     * current theme unchanged.
     */
    private void setCustomTheme(int theme_id) {
        switch(theme_id) {
            case RecContract.Themes.INDIGO_PINK:
                setTheme(R.style.IndigoPink_NoActionBar);
                break;
            case RecContract.Themes.PURPLE_TEAL:
                setTheme(R.style.PurpleTeal_NoActionBar);
                break;
            case RecContract.Themes.DEEP_ORANGE_GREEN:
                setTheme(R.style.DeepOrangeGreen_NoActionBar);
                break;
            case RecContract.Themes.PURPLE_PINK:
                setTheme(R.style.PurplePink_NoActionBar);
                break;
            case RecContract.Themes.PINK_GREEN:
                setTheme(R.style.PinkGreen_NoActionBar);
                break;
            case RecContract.Themes.PURPLE_CYAN:
                setTheme(R.style.PurpleCyan_NoActionBar);
                break;
            case RecContract.Themes.RED_TEAL:
                setTheme(R.style.RedTeal_NoActionBar);
                break;
            case RecContract.Themes.BLUE_YELLOW:
                setTheme(R.style.BlueYellow_NoActionBar);
                break;
            case RecContract.Themes.AMBER_PURPLE:
                setTheme(R.style.AmberPurple_NoActionBar);
                break;
            case RecContract.Themes.TEAL_RED:
                setTheme(R.style.TealRed_NoActionBar);
                break;
            case RecContract.Themes.ORANGE_BLUE:
                setTheme(R.style.OrangeBlue_NoActionBar);
                break;
            case RecContract.Themes.VIOLET_GREEN:
                setTheme(R.style.VioletGreen_NoActionBar);
                break;
        }
    }

    private void showAppAboutsDialog() {
        DialogFragment appAboutsDialogFragment =
                AppAboutsDialogFragment.newInstance(this);
        appAboutsDialogFragment.show(getSupportFragmentManager(),
                AppAboutsDialogFragment.class.getSimpleName());
    }

    /**
     * Called from the about dialog; it opens the same pro-version dialog as the menu item.
     */
    @Override
    public void onRemoveAdsClick() {
        showProVersionDialog();
    }

    private void showProVersionDialog() {
        DialogFragment proVersionDialogFragment =
                ProVersionDialogFragment.newInstance(this);
        proVersionDialogFragment.show(getSupportFragmentManager(),
                ProVersionDialogFragment.class.getSimpleName());
    }

    /**
     * Creates the manager on first use, since onCreate does not create it for pro users or on the
     * first launch.
     */
    @Override
    public BillingManager getBillingManager() {
        if(mBillingManager == null) {
            mBillingManager = new BillingManager(this, this);
        }
        return mBillingManager;
    }

    /**
     * Releases the consent helper and the billing manager when they were created.
     */
    @Override
    protected void onDestroy() {
        if(customGdprHelper != null) {
            customGdprHelper.onDestroy();
        }
        if(mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if(purchases.size() > 0 && purchases.get(0).getSku().equals("premium_version")) {
            storage.addBooleanProperty(IS_PRO, true);
            storage.addBooleanProperty(IS_PRO_JUST_UPDATED, true);
            // Rebuild activity
            Intent intent = new Intent(MainActivity.this,
                    MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPurchaseRestored() {
        Intent intent = new Intent(MainActivity.this,
                MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Queries billing when no verification date is stored, or when the user is pro and 20 or more
     * days have passed; an unreadable date also leads to a query, but only for pro users.
     */
    private void verifyPurchaseIfNeeded() {
        // Verify purchase if it is pro version
        LocalDate currentLocalDate = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate();
        String verificationString = storage.getStringProperty(VERIFICATION_DATE);
        if (verificationString != null) {
            // Try to parse date
            try {
                LocalDate verificationDate = LocalDate.parse(verificationString);
                if (isPro) {
                    // Check if last verification was 20 or more days ago
                    if (!currentLocalDate.isBefore(verificationDate.plusDays(20))) {
                        verifyPurchase();
                    }
                }
            } catch (Exception e) {
                // Something went wrong with determining last verification date
                // Need to verify the purchase
                if (isPro) {
                    verifyPurchase();
                }
            }
        } else {
            verifyPurchase();
        }
    }

    /**
     * On a successful query the stored and static pro flags are brought in line with the result
     * and the date is recorded; any other response code changes nothing, so the check runs again
     * on a later resume.
     */
    private void verifyPurchase() {
        BillingManager.QueryPurchaseListener queryPurchaseListener = new BillingManager.QueryPurchaseListener() {
            @Override
            public void onQueryPurchasesFinished(boolean isPurchased, int responseCode) {
                // 0 - query succeeded
                if (responseCode == 0) {
                    if (isPurchased) {
                        if (!isPro) {
                            storage.addBooleanProperty(IS_PRO, true);
                            isPro = true;
                        }
                    } else {
                        // Remove premium version
                        if (isPro) {
                            storage.addBooleanProperty(IS_PRO, false);
                            isPro = false;
                        }
                    }
                    // Write the data of last verification
                    storage.addProperty(VERIFICATION_DATE,
                            ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().toString());
                }
            }
        };
        // getBillingManager is used instead of the field so a missing manager is created first.
        getBillingManager().queryPurchases(queryPurchaseListener);
    }

    /**
     * A null tag falls back to the fragment's own tag.
     */
    public void setMFragment(Fragment mFragment, String mFragmentTag) {
        this.mFragment = mFragment;
        if(mFragmentTag != null) {
            this.mFragmentTag = mFragmentTag;
        } else {
            this.mFragmentTag = mFragment.getTag();
        }
    }

    @Override
    public void onEuDialogBuyProClick() {
        showProVersionDialog();
    }

    @Override
    public void onEuDialogCancel() {

    }

    @Override
    public void onRecordDeleted(final Record record) {
        // The container sits in the CoordinatorLayout, so the bottom navigation moves for the bar
        Snackbar.make(findViewById(R.id.main_fragment_container), R.string.record_deleted,
                Snackbar.LENGTH_LONG).setAction(R.string.undo_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dbOperations.restoreRecord(record);
            }
        }).show();
    }
}
