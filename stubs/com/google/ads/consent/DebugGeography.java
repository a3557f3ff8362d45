// Stand-in for the ad Consent SDK's DebugGeography (not served here): the location that test
// devices report.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_EEA
}
