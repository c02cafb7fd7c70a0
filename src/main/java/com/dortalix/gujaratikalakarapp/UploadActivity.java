/*
 * Hosts three upload tabs (wallpaper, video and ringtone) in a ViewPager linked to a TabLayout,
 * under a toolbar with an up button. The inner adapter builds each tab's fragment by position and
 * supplies the matching tab label.
 */
package com.dortalix.gujaratikalakarapp;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dortalix.fragment.UploadRingtoneFragment;
import com.dortalix.fragment.UploadVideoFragment;
import com.dortalix.fragment.UploadWallFragment;
import com.dortalix.utils.AppHelper;

public class UploadActivity extends AppCompatActivity {

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    AppHelper windowHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        windowHelper = new AppHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_upload);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.upload));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        windowHelper.setStatusBarStyle(getWindow(), toolbar);
        windowHelper.setRtlLayout(getWindow());

        viewPager = (ViewPager) findViewById(R.id.vp_upload);
        tabLayout = (TabLayout) findViewById(R.id.tabs_upload);

        // Linking the tabs before the adapter is set works because TabLayout watches the pager for
        // adapter changes and rebuilds its tabs from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        UploadPagerAdapter viewPagerAdapter = new UploadPagerAdapter(getSupportFragmentManager());
        // A limit of 3 is more than the two neighbours any of the three pages can have, so every
        // tab fragment stays alive once created and keeps its state while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button; the super result is still returned
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem only
     * the first time a position is needed.
     */
    class UploadPagerAdapter extends FragmentPagerAdapter {
        UploadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new UploadWallFragment();
                case 1:
                    return new UploadVideoFragment();
                case 2:
                    return new UploadRingtoneFragment();
                // Positions outside 0 to 2 do not arise while getCount returns 3; this default
                // falls back to the first tab.
                default:
                    return new UploadWallFragment();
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
                    return getResources().getString(R.string.wallpaper);
                case 1:
                    return getResources().getString(R.string.videos);
                case 2:
                    return getResources().getString(R.string.ringtone);

                default:
                    return getResources().getString(R.string.wallpaper);
            }
        }
    }
}
