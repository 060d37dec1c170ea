/*
 * When run, scrolls the given ScrollView to x 0 and the podcast's trackInfoScrollY. The value is
 * read at run time, not when the task is built.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class PodcastScrollToPositionTask implements Runnable {
    final Podcast4764 podcast;
    final ScrollView scrollView;

    PodcastScrollToPositionTask(Podcast4764 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
