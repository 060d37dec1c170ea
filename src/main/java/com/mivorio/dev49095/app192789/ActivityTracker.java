package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Records the screens' lifecycle: how many screens are started, which one is in front, and how
 * long the app has been in front. A screen reports pause more than once, so pause is idempotent.
 */
final class ActivityTracker {

    static int createdCount = 0;
    static int startedCount = 0;
    static int backCount = 0;
    static WeakReference<Activity> resumedActivity = null;
    static long resumedAt = 0;
    static long foregroundMillis = 0;

    private ActivityTracker() {
    }

    static void onCreate() {
        createdCount++;
    }

    static void onStart() {
        startedCount++;
    }

    static void onResume(Activity activity) {
        resumedActivity = new WeakReference<Activity>(activity);
        resumedAt = SystemClock.elapsedRealtime();
    }

    static void onPause() {
        if (resumedAt != 0) {
            foregroundMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = 0;
        }
        resumedActivity = null;
    }

    static void onStop() {
        if (startedCount <= 1) {
            onPause();
        }
        if (startedCount > 0) {
            startedCount--;
        }
    }

    static void onBackPressed(Activity activity) {
        backCount++;
    }
}
