/*
 * Scrolls the given view to the left edge at the saved offset trackInfoScrollY, which is read when
 * this runs, not when it is constructed.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
    final Podcast4760    podcast;
    final ScrollView     view;

    ScrollRunnable(Podcast4760 podcast, ScrollView view)
    {
        this.podcast = podcast;
        this.view = view;
    }

    public final void run()
    {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
