/*
 * Stand-in for Google's Consent SDK (not served by any registry here): abstract class
 * com.google.ads.consent.ConsentFormListener, the events of a ConsentForm (all optional).
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormError(String reason) {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
