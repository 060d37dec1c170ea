/*
 * Runnable that scrolls the track-info view to the saved vertical offset. trackInfoScrollY is read
 * when the task runs, not when it is created.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollToPositionTask4
    implements Runnable
{
    final Podcast4770 podcast;
    final ScrollView scrollView;

    ScrollToPositionTask4(Podcast4770 podcast, ScrollView scrollView)
    {
        super();
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
