/*
 * Shows a two-tab screen of new foods, one tab for the current baby and one for the mother. Each
 * tab is its own PlaceholderFragment, which loads rows asynchronously through DBOperations and
 * shows them in a RecyclerView. The floating button finds the fragment of the visible tab by the
 * tag the pager adapter gives it. It then opens NewFoodDialogFragment with that fragment as the
 * callback, so an added food comes back to onFoodAdded, which reloads only the matching tab. Date
 * and time formatters built in onCreate from the device's 24-hour setting are passed to that
 * dialog. A banner ad is set up only for non-pro users with a stored use count above one, and
 * onPause, onResume and onDestroy forward their lifecycle calls to it.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gmail.bigmeapps.feedinganddiapers.adapters.NewBabyFoodsAdapter;
import com.gmail.bigmeapps.feedinganddiapers.data.DBOperations;
import com.gmail.bigmeapps.feedinganddiapers.data.Food;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class NewFoodsActivity extends AppCompatActivity {

    private ViewPager mViewPager;

    /**
     * Built once in onCreate and handed to every add-food dialog; is24hour follows the device's
     * clock setting, so the time formatter matches what the user sees elsewhere.
     */
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    private boolean is24hour;

    /**
     * Stays null unless the ad branch in onCreate runs, which is why each lifecycle method checks
     * it before use.
     */
    private AdView mAdView;
    private RelativeLayout adViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PersistentStorage persistentStorage = PersistentStorage.getInstance(this);
        // The theme has to be applied before super.onCreate and setContentView, so the inflated
        // views pick up its attributes.
        setCustomTheme(persistentStorage.getIntProperty("current_theme_num"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_foods);
        getSupportActionBar().setSubtitle(MainActivity.current_baby_name);

        // Create the adapter that will return a fragment for each of the two
        // sections of the activity.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // add a new food to the currently shown tab
        FloatingActionButton actionButton = findViewById(R.id.fab_new_foods);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FragmentPagerAdapter tags each page fragment as android:switcher:<container
                // id>:<position>, so this looks up the fragment of the visible tab; if that page
                // has not been created yet the lookup is null and the click does nothing.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":"
                        + mViewPager.getCurrentItem());

                // baby tab
                if (fragment != null && mViewPager.getCurrentItem() == 0) {
                    // The tab fragment itself receives the new food; the false flag marks the baby
                    // tab.
                    DialogFragment newFoodDialogFrag = NewFoodDialogFragment
                            .newInstance((DBOperations.NewFoodsAsyncResponse) fragment, false,
                                    dateFormatter, timeFormatter, is24hour);
                    newFoodDialogFrag.show(getSupportFragmentManager(), "AddNewFoodDialogFragment");
                    // mommy tab
                } else if (fragment != null && mViewPager.getCurrentItem() == 1) {
                    // Same dialog, but with the flag set to true for the mommy tab at position 1.
                    DialogFragment newFoodDialogFrag = NewFoodDialogFragment
                            .newInstance((DBOperations.NewFoodsAsyncResponse) fragment, true,
                                    dateFormatter, timeFormatter, is24hour);
                    newFoodDialogFrag.show(getSupportFragmentManager(), "AddNewFoodDialogFragment");
                }
            }
        });

        // region initDateTimeFormattersDependsOnUserTimeSettings
        is24hour = DateFormat.is24HourFormat(getApplicationContext());
        // These fields are assigned after the click listener is attached, but before any click can
        // arrive, because clicks are only delivered after onCreate returns.
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormatter = AppUtils.getTimeFormatter(is24hour);
        // endregion

        boolean isPro = persistentStorage.getBooleanProperty("is_pro");
        int use_count = persistentStorage.getIntProperty("use_count");

        // Begin Ads init
        if (!isPro && use_count > 1) {
            // The extras start empty; when the consent SDK reports NON_PERSONALIZED, the npa extra
            // asks AdMob for non-personalized ads.
            Bundle extras = new Bundle();
            ConsentInformation ci = ConsentInformation.getInstance(NewFoodsActivity.this);
            if (ci.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
                extras.putString("npa", "1");
            }

            adViewLayout = findViewById(R.id.adView_newFoods_layout_banner);
            mAdView = new AdView(NewFoodsActivity.this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            // The container is shown before the load starts and collapses again in
            // onAdFailedToLoad.
            adViewLayout.setVisibility(View.VISIBLE);
            mAdView.setAdUnitId(getResources().getString(R.string.foods_banner_id));

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Clearing the container first lets a later onAdLoaded for the same AdView
                    // re-add it without it already having a parent.
                    if (adViewLayout.getChildCount() > 0) {
                        adViewLayout.removeAllViews();
                    }
                    adViewLayout.addView(mAdView);
                }

                @Override
                public void onAdFailedToLoad(int errCode) {
                    super.onAdFailedToLoad(errCode);
                    // On failure the whole banner area is hidden rather than left as an empty gap.
                    adViewLayout.setVisibility(View.GONE);
                }
            });

            // The request registers several test devices and attaches the consent extras for the
            // AdMob adapter.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("F536067B425289832137BD2BD309B0FD")
                    .addTestDevice("E7725D2D0BD4B304E79CB5C6E3F02CA1")
                    .addTestDevice("023DB484E92E81B8F0DA52EC71BA0318")
                    .addTestDevice("2B7B2085C4DCB2C58986F02757A98197")
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Maps the stored theme number to a style; a number matching no case leaves the theme
     * unchanged.
     */
    private void setCustomTheme(int theme_num) {
        switch (theme_num) {
            case RecContract.Themes.VIOLET_GREEN:
                setTheme(R.style.VioletGreen);
                break;
            case RecContract.Themes.ORANGE_BLUE:
                setTheme(R.style.OrangeBlue);
                break;
            case RecContract.Themes.TEAL_RED:
                setTheme(R.style.TealRed);
                break;
            case RecContract.Themes.AMBER_PURPLE:
                setTheme(R.style.AmberPurple);
                break;
            case RecContract.Themes.BLUE_YELLOW:
                setTheme(R.style.BlueYellow);
                break;
            case RecContract.Themes.RED_TEAL:
                setTheme(R.style.RedTeal);
                break;
            case RecContract.Themes.PURPLE_CYAN:
                setTheme(R.style.PurpleCyan);
                break;
            case RecContract.Themes.PINK_GREEN:
                setTheme(R.style.PinkGreen);
                break;
            case RecContract.Themes.PURPLE_PINK:
                setTheme(R.style.PurplePink);
                break;
            case RecContract.Themes.DEEP_ORANGE_GREEN:
                setTheme(R.style.DeepOrangeGreen);
                break;
            case RecContract.Themes.PURPLE_TEAL:
                setTheme(R.style.PurpleTeal);
                break;
            case RecContract.Themes.INDIGO_PINK:
                setTheme(R.style.IndigoPink);
                break;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a fresh PlaceholderFragment whose argument picks baby (0) or
            // mommy (1); FragmentPagerAdapter calls this only when no fragment with that page's
            // tag exists yet.
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two cases in getPageTitle and the two branches of
            // the floating button's listener.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled with the current baby's name and position 1 with the mommy
            // string; any other position gets no title.
            switch (position) {
                case 0:
                    return MainActivity.current_baby_name;
                case 1:
                    return getResources().getString(R.string.mommy);
            }
            return null;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment
            implements NewBabyFoodsAdapter.NewBabyFoodsAdapterResponse, DBOperations.NewFoodsAsyncResponse {

        private static final String ARG_SECTION_NUMBER = "section_number";
        RecyclerView recyclerView;
        TextView textView;
        private NewBabyFoodsAdapter mAdapter;
        /**
         * The last cursor delivered by onFoodDataReceived; it is null until a query answers and is
         * closed in onDestroy.
         */
        private Cursor mCursor;

        /**
         * Created for each view in onCreateView, with this fragment as the target of every query
         * result.
         */
        private DBOperations dbOperations;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         *
         * @param sectionNumber Section (0=baby, 1=mommy)
         * @return PlaceholderFragment
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments bundle so it survives fragment
            // recreation; every later baby/mommy decision reads it back from there.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_new_foods, container, false);
            textView = rootView.findViewById(R.id.section_label);
            recyclerView = rootView.findViewById(R.id.new_foods_rv);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            // Section 1 is the mommy tab and loads rows with the fixed baby_id 1000. The baby tab
            // builds its selection from the static current_baby_id, so for example 7 gives
            // (baby_id = 7).
            boolean isMommy = getArguments().getInt(ARG_SECTION_NUMBER) == 1;
            dbOperations = new DBOperations(getActivity(), this);
            if (isMommy) {
                dbOperations.getFoodData("(baby_id = 1000)");
            } else {
                String selection = "(baby_id = " + MainActivity.current_baby_id + ")";
                dbOperations.getFoodData(selection);
            }
            // mCursor holds whatever cursor was last delivered, which is null on a fresh fragment;
            // onFoodDataReceived replaces it through changeCursor once the query answers.
            mAdapter = new NewBabyFoodsAdapter(getContext(), this, mCursor, isMommy);
            recyclerView.setAdapter(mAdapter);
            return rootView;
        }

        @Override
        public void showEditFoodDialog(Food food) {
            // This static nested fragment has no outer activity instance, so it rebuilds the
            // formatters the same way from the device's 24-hour setting.
            boolean is24hour = DateFormat.is24HourFormat(getContext());
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
            DateTimeFormatter timeFormatter = AppUtils.getTimeFormatter(is24hour);

            EditFoodDialogFragment editFoodDialogFrag = EditFoodDialogFragment
                    .newInstance(this, food, dateFormatter, timeFormatter, is24hour);
            // Shown with the child fragment manager, with this fragment as the dialog's target.
            editFoodDialogFrag.show(getChildFragmentManager(), "EditFoodDialogFragment");
        }

        // food edited
        @Override
        public void updateFood(Food food) {
            // Passes the edited food to DBOperations.updateFood.
            dbOperations.updateFood(food);
        }

        @Override
        public void onFoodAdded(Food food) {
            // foods added by user - so refresh date only in corresponding tab (baby/mommy)
            boolean isMommy = getArguments().getInt(ARG_SECTION_NUMBER) == 1;
            // Only the tab the food belongs to reloads: the mommy tab for a MOMMY baby id, the
            // baby tab for the current baby's id. A food with any other id triggers no query.
            int babyId = food.getBabyId();
            if (isMommy && babyId == RecContract.NewFoodEntry.MOMMY) {
                dbOperations.getFoodData("(baby_id = 1000)");
            } else if (!isMommy && babyId == MainActivity.current_baby_id) {
                String selection = "(baby_id = " + MainActivity.current_baby_id + ")";
                dbOperations.getFoodData(selection);
            }
        }

        @Override
        public void onFoodDataReceived(Cursor cursor) {
            mCursor = cursor;
            // An empty cursor shows the empty-state label, and any rows hide it again.
            if (mCursor.getCount() < 1) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            mAdapter.changeCursor(mCursor);
        }

        @Override
        public void onFoodUpdated() {
            // After an update or a delete, the tab reloads its full selection unconditionally,
            // unlike onFoodAdded.
            boolean isMommy = getArguments().getInt(ARG_SECTION_NUMBER) == 1;
            if (isMommy) {
                dbOperations.getFoodData("(baby_id = 1000)");
            } else {
                String selection = "(baby_id = " + MainActivity.current_baby_id + ")";
                dbOperations.getFoodData(selection);
            }
        }

        @Override
        public void onFoodDeleted() {
            boolean isMommy = getArguments().getInt(ARG_SECTION_NUMBER) == 1;
            if (isMommy) {
                dbOperations.getFoodData("(baby_id = 1000)");
            } else {
                String selection = "(baby_id = " + MainActivity.current_baby_id + ")";
                dbOperations.getFoodData(selection);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The adapter closes each cursor it replaces; the last one is closed here
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    @Override
    protected void onPause() {
        // mAdView is null when ads were skipped in onCreate. Otherwise the ad is paused before the
        // activity pauses and resumed after it resumes.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            // The ad is destroyed before super.onDestroy so it stops before the activity goes
            // away.
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
