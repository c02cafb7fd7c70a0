/*
 * Stand-in for Google's Consent SDK (not served by any registry here): interface
 * com.google.ads.consent.ConsentInfoUpdateListener, the answer to requestConsentInfoUpdate.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
