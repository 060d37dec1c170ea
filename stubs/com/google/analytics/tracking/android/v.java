package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics dispatch manager that AnalyticsTracker names. It keeps the
 * dispatch period; nothing is dispatched.
 */
public class v {

    private static final v instance = new v();

    private int periodSeconds;

    public static v a() {
        return instance;
    }

    public void a(int periodSeconds) {
        this.periodSeconds = periodSeconds;
    }
}
