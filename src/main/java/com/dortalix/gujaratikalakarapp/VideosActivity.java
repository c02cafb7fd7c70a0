/*
 * Shows videos in three tabs (latest, categories and popular) under a toolbar with an up button
 * and a banner ad. Tabs 0 and 2 both use VideoListFragment and differ only in the position passed
 * to newInstance, while tab 1 is CategoryVideoFragment. The toolbar's home item goes back.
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
import com.dortalix.fragment.CategoryVideoFragment;
import com.dortalix.fragment.VideoListFragment;
import com.dortalix.utils.AppHelper;

public class VideosActivity extends AppCompatActivity {

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    LinearLayout adContainer;

    AppHelper windowHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        windowHelper = new AppHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_videos);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.videos));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        windowHelper.setStatusBarStyle(getWindow(), toolbar);
        windowHelper.setRtlLayout(getWindow());

        // The ad banner is loaded into this container through AppHelper.
        adContainer = (LinearLayout) findViewById(R.id.ll_adView);
        windowHelper.loadBanner(adContainer);

        viewPager = (ViewPager) findViewById(R.id.vp_videos);
        tabLayout = (TabLayout) findViewById(R.id.tabs_videos);

        // TabLayout rebuilds its tabs from getPageTitle once the adapter is set on the pager
        // below.
        tabLayout.setupWithViewPager(viewPager);
        VideosPagerAdapter viewPagerAdapter = new VideosPagerAdapter(getSupportFragmentManager());
        // With three pages, a limit of 3 keeps every tab fragment alive after it is first created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(viewPagerAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * getItem is called only the first time a position is needed; the fragment manager keeps the
     * result after that.
     */
    class VideosPagerAdapter extends FragmentPagerAdapter {
        VideosPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // newInstance is called on a new instance and its return value is the fragment
                    // used. Position 0 here and 2 below are the only inputs that separate the
                    // latest list from the popular one.
                    return new VideoListFragment().newInstance(position);
                case 1:
                    return new CategoryVideoFragment();
                case 2:
                    return new VideoListFragment().newInstance(position);
                default:
                    // Not reached while getCount is 3; this default builds the list fragment
                    // without newInstance.
                    return new VideoListFragment();
            }
        }

        @Override
        public int getCount() {
            // Must match the number of cases handled in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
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
