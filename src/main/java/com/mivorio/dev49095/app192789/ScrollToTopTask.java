/*
 * Scrolls the given ScrollView to x 0 and the vertical offset stored in trackInfoScrollY when run,
 * restoring that position rather than always the top.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollToTopTask
                implements Runnable
        {
            @Override
            public void run()
            {
                scrollView.scrollTo(0, podcast.trackInfoScrollY);
            }

	ScrollToTopTask(final Podcast4766 podcast, final ScrollView view) {
        this.podcast = podcast;
        scrollView = view;
    }

    final Podcast4766 podcast;

    final ScrollView scrollView;
}
