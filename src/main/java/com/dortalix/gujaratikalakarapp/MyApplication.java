/*
 * Sets up process-wide services each time the app starts. MultiDex is installed when the base
 * context attaches. onCreate then starts Firebase, a default StrictMode VM policy, OneSignal and
 * Mobile Ads, and runs the media database's setup.
 */
package com.dortalix.gujaratikalakarapp;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.dortalix.utils.MediaDatabaseHelper;
import com.onesignal.OneSignal;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // An empty builder installs a VM policy with no checks and no penalties, replacing any
        // earlier one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        OneSignal.startInit(getApplicationContext()).init();
        MobileAds.initialize(getApplicationContext());
        MediaDatabaseHelper db = new MediaDatabaseHelper(this);
        // Calls the helper's onCreate directly on the writable database, so its setup runs on
        // every app start and not only when the database is first created.
        db.onCreate(db.getWritableDatabase());
        MobileAds.initialize(getApplicationContext());
    }
}
