/*
 * Shows ringtones in three swipeable tabs under a toolbar and a banner ad. RingtonePagerAdapter
 * maps each position to a fragment and a title in two parallel switches: 0 is latest, 1 is
 * categories, 2 is popular. The tab strip is bound to the pager before the adapter is set, and
 * TabLayout refreshes its tabs when the adapter is attached.
 */
package com.dortalix.gujaratikalakarapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dortalix.fragment.CategoryRingtoneFragment;
import com.dortalix.fragment.RingtoneListFragment;
import com.dortalix.utils.AppHelper;

public class RingtoneActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    AppHelper activityHelper;
    LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);

        activityHelper = new AppHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_ringtone);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.ringtone));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activityHelper.setStatusBarStyle(getWindow(), toolbar);
        activityHelper.setRtlLayout(getWindow());

        adContainer = (LinearLayout) findViewById(R.id.ll_adView);
        activityHelper.loadBanner(adContainer);

        viewPager = (ViewPager) findViewById(R.id.vp_ringtone);
        tabLayout = (TabLayout) findViewById(R.id.tabs_ringtone);

        tabLayout.setupWithViewPager(viewPager);
        RingtonePagerAdapter adapter = new RingtonePagerAdapter(getSupportFragmentManager());

        // A limit of 3 with only three pages keeps every tab's fragment alive, so moving between
        // tabs does not rebuild their lists.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Has a fixed count of three. Its getItem(int) override builds the fragment for each position.
     */
    class RingtonePagerAdapter extends FragmentPagerAdapter {

        RingtonePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 and 2 both use RingtoneListFragment and are told apart only by the position
         * passed to newInstance; position 1 is the category list. The default branch is not
         * reached while getCount returns 3.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new RingtoneListFragment().newInstance(position);
                case 1:
                    return new CategoryRingtoneFragment();
                case 2:
                    return new RingtoneListFragment().newInstance(position);
                default:
                    return new RingtoneListFragment();
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem(int) and getPageTitle; adding a tab means
            // changing all three.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem(int). For example, position 2 gives
            // the popular title for the second RingtoneListFragment.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.latest);
                case 1:
                    return getResources().getString(R.string.categories);
                case 2:
                    return getResources().getString(R.string.popular);
                default:
                    return getResources().getString(R.string.latest);
            }
        }
    }
}
