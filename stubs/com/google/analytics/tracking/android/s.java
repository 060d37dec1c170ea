package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the Google Analytics exception reporter that AnalyticsTracker installs. It reports
 * nothing and hands every exception on to the previous handler.
 */
public class s implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    public s(bn tracker, v manager, Thread.UncaughtExceptionHandler previous, Context context) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
