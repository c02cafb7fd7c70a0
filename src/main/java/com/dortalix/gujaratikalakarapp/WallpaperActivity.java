/*
 * Shows wallpapers in three tabs (latest, categories and popular) under a toolbar with an up
 * button and a banner ad. Tabs 0 and 2 both use WallListFragment and differ only in the position
 * passed to newInstance, while tab 1 is CategoryFragment. The toolbar's home item goes back.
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
import com.dortalix.fragment.CategoryFragment;
import com.dortalix.fragment.WallListFragment;
import com.dortalix.utils.AppHelper;

public class WallpaperActivity extends AppCompatActivity {

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    LinearLayout adContainer;

    AppHelper windowHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        windowHelper = new AppHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_wallpaper);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.wallpaper));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        windowHelper.setStatusBarStyle(getWindow(), toolbar);
        windowHelper.setRtlLayout(getWindow());

        // The ad banner is loaded into this container through AppHelper.
        adContainer = (LinearLayout) findViewById(R.id.ll_adView);
        windowHelper.loadBanner(adContainer);

        viewPager = (ViewPager) findViewById(R.id.vp_wall);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // TabLayout rebuilds its tabs from getPageTitle once the adapter is set on the pager
        // below.
        tabLayout.setupWithViewPager(viewPager);
        WallpaperPagerAdapter viewPagerAdapter = new WallpaperPagerAdapter(getSupportFragmentManager());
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
    class WallpaperPagerAdapter extends FragmentPagerAdapter {
        WallpaperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // newInstance is called on a new instance and its return value is the fragment
                    // used. Position 0 here and 2 below are the only inputs that separate the
                    // latest list from the popular one.
                    return new WallListFragment().newInstance(position);
                case 1:
                    return new CategoryFragment();
                case 2:
                    return new WallListFragment().newInstance(position);
                default:
                    // Not reached while getCount is 3; this default builds the list fragment
                    // without newInstance.
                    return new WallListFragment();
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
