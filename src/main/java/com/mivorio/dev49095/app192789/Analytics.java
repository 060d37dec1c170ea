package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.content.Context;

/**
 * Static facade over AnalyticsTracker. Screens report their lifecycle and events here; whether
 * anything is sent is decided by the tracker.
 */
final class Analytics {

    /**
     * Cleared when the user opts out. While it is false, nothing is passed on to the tracker.
     */
    private static boolean enabled = true;

    private Analytics() {
    }

    static void init(Context context) {
        AnalyticsTracker.getInstance().init(context);
    }

    static void trackPageView(Activity activity, String screen) {
        if (enabled) {
            AnalyticsTracker.getInstance().trackScreen(screen);
        }
    }

    /**
     * The tracker keeps no per-screen state, so the end of a screen sends nothing.
     */
    static void endSession(Activity activity) {
    }

    static void trackEvent(String category, String action, String label) {
        if (enabled) {
            AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
        }
    }

    /**
     * Timed events are not measured by the tracker. The end of one sends nothing.
     */
    static void endEvent(String category) {
    }

    static void setEnabled(Context context, boolean enabled) {
        Analytics.enabled = enabled;
    }

    static boolean isEnabled() {
        return enabled;
    }

    /**
     * The notice is shown while analytics is on.
     */
    static boolean shouldShowNotice(Context context) {
        return enabled;
    }
}
