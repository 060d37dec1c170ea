package com.mivorio.dev49095.app192789;

import android.content.Context;

/**
 * Singleton tracker. Every tracking call does nothing until init has run with enabled true and a
 * non-null context, because tracker stays null until then.
 */
public final class AnalyticsTracker {

    /**
     * Nothing shown sets this to true. While it is false, init never creates the tracker.
     */
    private static boolean enabled = false;

    Context context;

    private com.google.analytics.tracking.android.ap analytics;
    private com.google.analytics.tracking.android.bn tracker;

    private AnalyticsTracker() {
    }

    /**
     * Package-private route to the private constructor, used by AnalyticsHolder to create the
     * single instance.
     */
    AnalyticsTracker(byte b) {
        this();
    }

    /**
     * Gets the shared singleton instance of the AnalyticsTracker. Call {@link #init(Context)}
     * before using to set the context.
     * 
     * @return The shared instance
     */
    public static AnalyticsTracker getInstance() {
        return AnalyticsHolder.instance;
    }

    /**
     * Initializes the AnalyticsTracker instance with the given context. You will need to call
     * this method prior to using the tracker.
     * 
     * @param context The context
     */
    public final void init(Context context) {
        // Read before context is assigned. The setup below runs only on a call that finds no
        // stored context. If earlier calls were skipped because enabled was false, a later call
        // still counts as first.
        boolean first = this.context == null;

        if (context != null && enabled) {
            // The application context is kept rather than the caller's context, so the tracker
            // does not hold on to an activity.
            this.context = context.getApplicationContext();

            analytics = com.google.analytics.tracking.android.ap.a(context);

            tracker = analytics.a("UA-XXXXXXXX-X");
            tracker.a(true);
            tracker.b("3.2.9");
        }

        // Done once, only when a tracker exists. It registers the opt-out listener and replaces
        // the default uncaught exception handler. The previous default handler is read first and
        // passed to the new one.
        if (first && tracker != null) {
            /**
             * Set the listener for the opt out event
             */
            setListener(new AnalyticsOptOutListener(this));

            com.google.analytics.tracking.android.v.a().a(300);

            /**
             * Set the uncaught exception handler
             */
            Thread.setDefaultUncaughtExceptionHandler(
                    new com.google.analytics.tracking.android.s(tracker,
                            com.google.analytics.tracking.android.v.a(), Thread
                            .getDefaultUncaughtExceptionHandler(), this.context));
        }
    }

    public final void setListener(com.google.analytics.tracking.android.as listener) {
        if (analytics != null) {
            analytics.a(listener);
        }
    }

    /**
     * Do a screen tracking for certain activity or shown screen
     */
    public final void trackScreen(String name) {
        sendScreen(name);
    }

    /**
     * Do an event tracking for events happened in your application
     * 
     * @param category The category
     * @param action An action.
     * @param label A label
     * @param value The value.
     */
    public final void trackEvent(String category, String action, String label,
            Long value) {
        if (tracker != null && enabled) {
            // A null label becomes the package name. An empty label is sent unchanged.
            if (label == null) {
                label = "com.mivorio.dev49095.app192789";
            }

            tracker.a(category, action, label, value);
        }
    }

    public final void setOptOut(boolean optOut) {
        if (analytics != null) {
            analytics.b(optOut);
        }
    }

    /**
     * Sends empty category, action and label with value 0. It does nothing under the same
     * conditions as trackEvent.
     */
    public final void trackEmptyEvent() {
        trackEvent("", "", "", (long) 0);
    }

    public final void sendScreen(String name) {
        if (tracker != null && enabled) {
            tracker.c(name);
        }
    }
}
