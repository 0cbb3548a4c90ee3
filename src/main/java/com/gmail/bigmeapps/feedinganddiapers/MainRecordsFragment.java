/*
 * Builds the records screen as two swipeable tabs: a ViewPager fed by the inner adapter and a
 * TabLayout that takes its labels from the adapter's page titles.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Records screen: the estimated feedings tab and the all records tab.
 */
public class MainRecordsFragment extends Fragment {

    public static MainRecordsFragment newInstance() {
        return new MainRecordsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_records, container, false);

        // The tabs are children of this fragment, so they go with it when the screen is replaced
        ViewPager viewPager = view.findViewById(R.id.records_view_pager);
        viewPager.setAdapter(new RecordsPagerAdapter(getChildFragmentManager()));

        TabLayout tabLayout = view.findViewById(R.id.records_tabs);
        // Makes one tab per page from getCount and getPageTitle and keeps the selected tab in step
        // with swipes.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    /**
     * Position 0 is the estimated feedings tab, position 1 the all records tab.
     */
    private class RecordsPagerAdapter extends FragmentPagerAdapter {

        RecordsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet
            // and keeps the ones it creates.
            if (position == 0) {
                return new RecordsTabOneFragment();
            }
            return new RecordsTabTwoFragment();
        }

        @Override
        public int getCount() {
            // Must match the two positions getItem and getPageTitle handle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                // Read through the outer fragment, so it needs to be attached.
                return getResources().getString(R.string.records_tab_feedings);
            }
            return getResources().getString(R.string.records_tab_all);
        }
    }
}
