/*
 * Settings screen that ties its switches and links to stored preferences and ad-consent state.
 * onCreate reads the notification flag from SettingsStore and builds a ConsentManager whose
 * completion callback re-syncs the consent switch. It then loads a banner into adLayout and hides
 * the consent row unless consentManager.isEeaUser() is true. The switch listeners write changes
 * back: the notification value goes to OneSignal and SettingsStore, and the consent switch passes
 * PERSONALIZED or NON_PERSONALIZED to ConsentInformation. The text rows open the more-apps link,
 * the About or Feedback activity, or a privacy-policy dialog filled from AppConfig.aboutInfo.
 */
package com.dortalix.gujaratikalakarapp;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.dortalix.interfaces.AdCallback;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.AppHelper;
import com.dortalix.utils.ConsentManager;
import com.dortalix.utils.SettingsStore;
import com.onesignal.OneSignal;

public class SettingActivity extends AppCompatActivity {
    SettingsStore settingsStore;
    AppHelper appHelper;
    Toolbar toolbar;
    SwitchCompat notificationSwitch, consentSwitch;
    /**
     * The default true is replaced in onCreate by the value read from SettingsStore.
     */
    Boolean notificationsEnabled = true;
    ConsentManager consentManager;
    LinearLayout consentLayout, adLayout;
    TextView moreAppsText, privacyText, aboutText, feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        toolbar = (Toolbar) findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.action_settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        settingsStore = new SettingsStore(this);
        appHelper = new AppHelper(this);
        appHelper.setRtlLayout(getWindow());
        appHelper.setStatusBarStyle(getWindow(), toolbar);

        notificationsEnabled = settingsStore.getNotificationEnabled();

        // The callback calls updateConsentSwitch, so the switch follows whatever consent status is
        // current when the manager reports completion.
        consentManager = new ConsentManager(this, new AdCallback() {
            @Override
            public void onComplete() {
                updateConsentSwitch();
            }
        });

        consentLayout = (LinearLayout) findViewById(R.id.ll_consent);

        notificationSwitch = (SwitchCompat) findViewById(R.id.switch_noti);
        consentSwitch = (SwitchCompat) findViewById(R.id.switch_consent);
        moreAppsText = (TextView) findViewById(R.id.textView_moreapp);
        aboutText = (TextView) findViewById(R.id.textView_about);
        privacyText = (TextView) findViewById(R.id.textView_privacy);
        feedbackText = (TextView) findViewById(R.id.textView_feedback);

        adLayout = (LinearLayout) findViewById(R.id.ll_adView_settings);

        appHelper.loadBanner(adLayout);

        // The consent switch is synced here, before its listener is attached, so this initial
        // setChecked writes nothing back.
        if (consentManager.isEeaUser())
            updateConsentSwitch();
        else
            consentLayout.setVisibility(View.GONE);

        // Also set before the listener is attached, so restoring the stored state neither calls
        // OneSignal.setSubscription nor rewrites SettingsStore.
        notificationSwitch.setChecked(notificationsEnabled ? true : false);
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle passes the new state to OneSignal and then persists it, so the next
                // onCreate restores it.
                OneSignal.setSubscription(isChecked);
                settingsStore.setNotificationEnabled(isChecked);
            }
        });
        consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Later syncs from the ConsentManager callback run after this listener is
                // attached; when they change the checked state they trigger it and pass the
                // matching status back.
                if (isChecked) {
                    ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                } else {
                    ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                }
            }
        });
        moreAppsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target comes from the play_more_apps string resource and is opened by
                // whatever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
            }
        });
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(in);
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(SettingActivity.this, FeedBackActivity.class);
                startActivity(in);
            }
        });
        // Tapping the row opens the consent form; the switch updates again through the AdCallback
        // once the manager reports completion.
        consentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentManager.showConsentForm();
            }
        });
    }

    /**
     * Only PERSONALIZED shows as checked; any other status, including an unknown one, leaves the
     * switch off.
     */
    private void updateConsentSwitch() {
        if (ConsentInformation.getInstance(SettingActivity.this).getConsentStatus() == ConsentStatus.PERSONALIZED) {
            consentSwitch.setChecked(true);
        } else {
            consentSwitch.setChecked(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showPrivacyPolicy() {
        Dialog dialog;
        // Uses the Material light alert theme on API 21 and up, and the default dialog theme below
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new Dialog(this);
        }
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_privacy);
        WebView webView = (WebView) dialog.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // When aboutInfo is null the dialog still opens, with an empty WebView.
        if (AppConfig.aboutInfo != null) {
            // The policy text is wrapped in a page that forces black, left-aligned body text; the
            // MIME type carries the UTF-8 charset. Loaded with a base URL, so the '#' of the colour
            // is not read as the start of a URL fragment.
            webView.loadDataWithBaseURL(null, "<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>" +
                            AppConfig.aboutInfo.getPrivacyPolicy() + "</body></html>",
                    "text/html;charset=UTF-8", "utf-8", null);
        }
        dialog.show();
        // Applied after show() so the dialog window spans the screen width while its height
        // follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
