/*
 * Runs a three-slide onboarding screen built on AppIntro, then hands over to the login screen.
 * Skip and Done both clear the first-open flag in SettingsStore, start LoginActivity with an empty
 * "from" extra, and finish this activity.
 */
package com.dortalix.gujaratikalakarapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.dortalix.utils.SettingsStore;

public class IntroActivity extends AppIntro {
    SettingsStore settingsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsStore = new SettingsStore(this);
        addSlide(new WallSlideFragment());
        addSlide(new CustomSlideFragment());
        addSlide(new VideoSlideFragment());
    }

    @Override
    public void onSkipPressed(Fragment fragment) {
        super.onSkipPressed(fragment);
        settingsStore.setFirstOpen(false);
        Intent intent = new Intent(this, LoginActivity.class);
        // An empty "from" is not "app", so after a successful login LoginActivity opens
        // MainActivity instead of just closing.
        intent.putExtra("from", "");
        startActivity(intent);
        finish();
    }

    @Override
    public void onDonePressed(Fragment fragment) {
        settingsStore.setFirstOpen(false);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from", "");
        startActivity(intent);
        finish();
        super.onDonePressed(fragment);
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
