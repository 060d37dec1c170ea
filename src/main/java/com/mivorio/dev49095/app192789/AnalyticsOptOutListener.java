package com.mivorio.dev49095.app192789;

/**
 * Receives the analytics opt-out state of the user.
 * 
 */

final class AnalyticsOptOutListener implements com.google.analytics.tracking.android.as {

    final AnalyticsTracker owner;

    AnalyticsOptOutListener(AnalyticsTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void a(boolean optedOut) {
        // Opting out disables analytics. The context is the application context stored by init, or
        // null if init never stored one.
        Analytics.setEnabled(owner.context, !optedOut);
    }
}
