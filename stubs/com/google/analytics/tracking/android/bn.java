package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics tracker that AnalyticsTracker names. Hits are dropped.
 */
public class bn {

    public void a(boolean anonymizeIp) {
    }

    public void b(String appVersion) {
    }

    public void a(String category, String action, String label, Long value) {
    }

    public void c(String screenName) {
    }
}
