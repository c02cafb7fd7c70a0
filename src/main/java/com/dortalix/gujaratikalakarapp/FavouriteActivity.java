/*
 * Shows the user's favourites as three swipeable tabs. onCreate sets up the toolbar, links the tab
 * strip to the pager, and attaches an adapter. The adapter builds a wallpaper, video or ringtone
 * fragment for positions 0, 1 and 2 and supplies the matching tab titles. The pager is also stored
 * in a public static field, assigned in onCreate.
 */
package com.dortalix.gujaratikalakarapp;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dortalix.fragment.FavouriteRingtoneFragment;
import com.dortalix.fragment.FavouriteVideoFragment;
import com.dortalix.fragment.FavouriteWallpaperFragment;
import com.dortalix.utils.AppHelper;

public class FavouriteActivity extends AppCompatActivity {

    /**
     * Static, so it holds the pager from whichever instance of this screen ran onCreate last; it
     * is null before any onCreate has run.
     */
    public static ViewPager viewPager;

    Toolbar toolbar;
    AppHelper appHelper;

    /**
     * An inner class rather than a static nested one, so getPageTitle can reach the enclosing
     * activity's resources.
     */
    class FavouritePagerAdapter extends FragmentPagerAdapter {
        FavouritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each branch picks a string resource, and the last line resolves it. Position 2
            // reaches the final else and yields the ringtone title. Any position outside 0 to 2
            // falls back to the wallpaper title, the same fallback getItem uses.
            int titleRes;
            Resources resources;
            if (position == 0) {
                resources = FavouriteActivity.this.getResources();
                titleRes = R.string.wallpaper;
            } else if (position == 1) {
                resources = FavouriteActivity.this.getResources();
                titleRes = R.string.videos;
            } else if (position != 2) {
                resources = FavouriteActivity.this.getResources();
                titleRes = R.string.wallpaper;
            } else {
                resources = FavouriteActivity.this.getResources();
                titleRes = R.string.ringtone;
            }
            return resources.getString(titleRes);
        }

        @Override
        public int getCount() {
            // Must stay in step with the branches in getItem and getPageTitle; a higher count
            // without new branches would add extra wallpaper tabs.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new FavouriteWallpaperFragment();
            }
            if (position == 1) {
                return new FavouriteVideoFragment();
            }
            if (position != 2) {
                return new FavouriteWallpaperFragment();
            }
            return new FavouriteRingtoneFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        appHelper =  new AppHelper(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_fav);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.favourite));
        appHelper.setStatusBarStyle(getWindow(), this.toolbar);
        appHelper.setRtlLayout(getWindow());
        viewPager = (ViewPager) findViewById(R.id.viewpager_fav);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        FavouritePagerAdapter adapter = new FavouritePagerAdapter(getSupportFragmentManager());
        // With a limit of 2 and only three pages, every page stays alive whichever tab is
        // selected.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up arrow behaves like Back, and the result still comes from the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
