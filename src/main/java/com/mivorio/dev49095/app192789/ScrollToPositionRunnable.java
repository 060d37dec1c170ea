/*
 * Scrolls the given view to trackInfoScrollY with x fixed at 0, reading the offset when run rather
 * than when built.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Podcast4767 podcast;
    final ScrollView view;

    ScrollToPositionRunnable(Podcast4767 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
