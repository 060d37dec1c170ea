package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the Google Analytics singleton that AnalyticsTracker names (not served by any
 * registry). It hands out trackers and keeps the opt-out flag; nothing is sent anywhere.
 */
public class ap {

    private static ap instance;

    private as listener;
    private boolean optOut;

    public static synchronized ap a(Context context) {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    public bn a(String trackingId) {
        return new bn();
    }

    public void a(as listener) {
        this.listener = listener;
    }

    public void b(boolean optOut) {
        this.optOut = optOut;
        if (listener != null) {
            listener.a(optOut);
        }
    }
}
