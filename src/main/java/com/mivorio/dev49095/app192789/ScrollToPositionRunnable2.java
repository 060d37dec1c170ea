/*
 * Scrolls the given view to the podcast's saved trackInfoScrollY with x at 0. The offset is read
 * when run, not when the runnable is built.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Podcast4768 podcast;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Podcast4768 podcast, ScrollView scrollview) {
        this.podcast = podcast;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
