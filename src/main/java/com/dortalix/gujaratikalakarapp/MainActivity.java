/*
 * Hosts the app's main screen: a toolbar with a navigation drawer whose grid menu either swaps
 * fragments into the content frame or starts other screens. onCreate builds the drawer and shows
 * the home fragment. It creates a ConsentManager whose completion callback loads the banner and
 * interstitial ads. It then either fetches remote app details or, when offline, requests consent
 * and loads the stored details, and finally asks for storage permission. Consent is requested
 * online unless the server answers code "-1".
 */
package com.dortalix.gujaratikalakarapp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.dortalix.adapters.NavAdapter;
import com.dortalix.fragment.HomeFragment;
import com.dortalix.fragment.ProfileFragment;
import com.dortalix.interfaces.AdCallback;
import com.dortalix.interfaces.AppDetailsListener;
import com.dortalix.task.AppDetailsTask;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.ConsentManager;
import com.dortalix.utils.GestureTapListener;
import com.dortalix.utils.MediaDatabaseHelper;

public class MainActivity extends AppCompatActivity {
    /**
     * onRequestPermissionsResult only reacts to a denial when this request code comes back.
     */
    final int permissionRequestCode = 101;
    FragmentManager fragmentManager;
    GridLayoutManager gridLayoutManager;
    RecyclerView drawerRecyclerView;
    NavAdapter menuAdapter;
    AppHelper appHelper;
    MediaDatabaseHelper databaseHelper;
    ConsentManager consentManager;

    LinearLayout adContainer;

    /**
     * Replace removes whatever fragment is in the frame, and the title serves as both the fragment
     * tag and the toolbar title. No back-stack entry is added, so Back leaves the activity rather
     * than returning to the previous fragment.
     */
    private void replaceFragment(Fragment fragment, String title, FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.frame_nav, fragment, title);
        ft.commit();
        getSupportActionBar().setTitle(title);
    }


    /**
     * Tries the store app's market: link first; if nothing can handle it,
     * ActivityNotFoundException falls back to the web URL.
     */
    private void openPlayStore() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * onStart does nothing, so no progress is shown while loading. Code "-1" shows an alert and
     * consent is not requested from here. Any other code requests consent, and the about details
     * are saved to the database only when result is "1".
     */
    public void loadRemoteContent(){
        AppDetailsTask task = new AppDetailsTask(this, new AppDetailsListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String result, String code, String message) {
                if (!code.equals("-1")) {

                    consentManager.requestConsent();

                    if (result.equals("1")) {
                        databaseHelper.saveAbout();
                    }

                } else {
                    appHelper.showAlert(MainActivity.this.getString(R.string.error_unauth_access), message);
                }
            }
        });
        task.execute();
    }

    public void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is the app name, " - ", and the web store link built from this package
        // name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " - " + ("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName()));
        startActivity(shareIntent);
    }

    public void requestStoragePermission() {
        // Asks only when the write permission is missing and the device runs API 23 or later,
        // where runtime permission requests exist. READ_PHONE_STATE is requested in the same call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE}, this.permissionRequestCode);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer absorbs the first Back press; only a closed drawer lets Back leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.appHelper = new AppHelper(this);
        this.appHelper.setStatusBarStyle(getWindow(), toolbar);
        this.appHelper.setRtlLayout(getWindow());
        this.fragmentManager = getSupportFragmentManager();
        this.databaseHelper = new MediaDatabaseHelper(this);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();


        this.adContainer = (LinearLayout) findViewById(R.id.ll_adView);
        // The drawer menu is a three-column grid.
        this.gridLayoutManager = new GridLayoutManager(this, 3);
        this.drawerRecyclerView = (RecyclerView) ((NavigationView) findViewById(R.id.nav_view)).findViewById(R.id.rv_nav);
        this.drawerRecyclerView.setHasFixedSize(true);
        this.drawerRecyclerView.setLayoutManager(this.gridLayoutManager);
        this.menuAdapter = new NavAdapter(this);
        this.drawerRecyclerView.setAdapter(this.menuAdapter);
        replaceFragment(new HomeFragment(), getResources().getString(R.string.app_name), this.fragmentManager);
        this.drawerRecyclerView.addOnItemTouchListener(new GestureTapListener(this, new GestureTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 0 to 10 map to menu entries. Fragment swaps and actions such as
                // rating, sharing and logout leave intent null, so only the screen entries call
                // startActivity. The drawer closes after any tap, including positions with no
                // case.
                Intent intent = null;
                switch (position) {
                    case 0:
                        MainActivity.this.replaceFragment(new HomeFragment(), MainActivity.this.getResources().getString(R.string.app_name), MainActivity.this.fragmentManager);
                        break;
                    case 1:
                        intent = new Intent(MainActivity.this, WallpaperActivity.class);
                        break;
                    case 2:
                        intent = new Intent(MainActivity.this, RingtoneActivity.class);
                        break;
                    case 3:
                        intent = new Intent(MainActivity.this, VideosActivity.class);
                        break;
                    case 4:
                        intent = new Intent(MainActivity.this, FavouriteActivity.class);
                        break;
                    case 5:
                        intent = new Intent(MainActivity.this, UploadActivity.class);
                        break;
                    case 6:
                        MainActivity.this.replaceFragment(new ProfileFragment(), MainActivity.this.getResources().getString(R.string.profile), MainActivity.this.fragmentManager);
                        break;
                    case 7:
                        MainActivity.this.openPlayStore();
                        break;
                    case 8:
                        MainActivity.this.shareApp();
                        break;
                    case 9:
                        intent = new Intent(MainActivity.this, SettingActivity.class);
                        break;
                    case 10:
                        MainActivity.this.appHelper.logout();
                        break;

                }
                if (intent != null) {
                    MainActivity.this.startActivity(intent);
                }
                drawer.closeDrawer(GravityCompat.START);
            }
        }));

        // Ads are loaded only from this callback, after the consent flow reports completion.
        consentManager = new ConsentManager(this, new AdCallback() {
            @Override
            public void onComplete() {
                appHelper.loadBanner(adContainer);
                appHelper.loadInterstitialAd();
            }
        });


        // Online, requesting consent waits for loadRemoteContent's result. Offline, consent is
        // requested at once and the saved about details are loaded from the database.
        if (this.appHelper.isNetworkAvailable()) {
            loadRemoteContent();
        }else {
            consentManager.requestConsent();
            databaseHelper.loadAbout();
            this.appHelper.showToast( getString(R.string.error_net_not_conn));
        }


        requestStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionAllowed;
        // Only the first result, for the write permission, is checked, so a denied
        // READ_PHONE_STATE alone shows no toast. An empty results array, as from a cancelled
        // request, counts as a denial.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            permissionAllowed = false;
        } else {
            permissionAllowed = true;
        }
        if (requestCode == this.permissionRequestCode && !permissionAllowed) {
            Toast.makeText(this, getResources().getString(R.string.cannot_use_save_permission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // Redraws the drawer items each time the screen returns to the foreground.
        if (this.menuAdapter != null) {
            this.menuAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
