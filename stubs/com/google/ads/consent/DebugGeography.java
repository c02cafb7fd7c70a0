/*
 * Stand-in for Google's Consent SDK (not served by any registry here): enum
 * com.google.ads.consent.DebugGeography, the geography forced for testing (none by default).
 */
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA,
    DEBUG_GEOGRAPHY_NOT_EEA
}
