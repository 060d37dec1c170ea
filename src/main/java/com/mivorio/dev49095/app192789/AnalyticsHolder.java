/*
 * Holds the single AnalyticsTracker, created when this holder class is first loaded.
 */
package com.mivorio.dev49095.app192789;

final class AnalyticsHolder {
    public static final AnalyticsTracker instance = new AnalyticsTracker((byte) 0);
}
