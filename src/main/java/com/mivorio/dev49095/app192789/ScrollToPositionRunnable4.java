package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

/**
 * Scrolls {@code scrollView} to {@code (0, trackInfoScrollY)} so the
 * previous scroll position is restored.
 */
final class ScrollToPositionRunnable4
    implements Runnable
{

    ScrollToPositionRunnable4(Podcast4773 podcast, ScrollView scrollview)
    {
        this.podcast = podcast;
        scrollView = scrollview;
    }

    @Override
    public void run()
    {
        // x is always 0. trackInfoScrollY is read when this runs, not when it is built.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }

    private final Podcast4773 podcast;
    private final ScrollView scrollView;
}
