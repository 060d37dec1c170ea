/*
 * Restores a ScrollView to the podcast screen's saved trackInfoScrollY, as a Runnable posted to
 * run later.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollRunnable3
    implements Runnable
{
    final Podcast4769 podcast;
    final ScrollView scrollView;

    ScrollRunnable3(Podcast4769 podcast, ScrollView scrollView)
    {
        super();
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // x stays 0, and trackInfoScrollY is read when the runnable runs, not when it is built.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
