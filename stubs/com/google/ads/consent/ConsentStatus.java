/*
 * Stand-in for Google's Consent SDK (not served by any registry here): enum
 * com.google.ads.consent.ConsentStatus, the user's answer on personalised ads.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
