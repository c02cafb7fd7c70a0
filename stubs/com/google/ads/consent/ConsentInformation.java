/*
 * Stand-in for Google's Consent SDK (not served by any registry here): class
 * com.google.ads.consent.ConsentInformation. It keeps the consent status the app sets in
 * SharedPreferences and reports it back; UNKNOWN until one is set. No request leaves the
 * device: an info update answers with the stored status. As with the SDK's debug geography, the
 * user counts as in the EEA only when debugGeography is DEBUG_GEOGRAPHY_EEA; by default it is
 * DISABLED, so the user counts as outside the EEA.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    private static final String PREFS_NAME = "mobileads_consent";
    private static final String KEY_STATUS = "consent_status";

    private static ConsentInformation instance;

    private final SharedPreferences prefs;
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    public DebugGeography getDebugGeography() {
        return debugGeography;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }
}
