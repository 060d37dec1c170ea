package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics opt-out callback that AnalyticsOptOutListener implements.
 */
public interface as {
    void a(boolean optedOut);
}
