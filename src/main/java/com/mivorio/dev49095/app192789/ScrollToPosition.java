package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset; the horizontal offset is always reset to 0.
 */
final class ScrollToPosition implements Runnable
{
    final Podcast4772 podcast;
    final ScrollView view;

    ScrollToPosition(Podcast4772 podcast, ScrollView scrollview)
    {
        this.podcast = podcast;
        view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
