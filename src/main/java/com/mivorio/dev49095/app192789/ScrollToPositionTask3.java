/*
 * Runnable that scrolls a view back to the saved vertical offset trackInfoScrollY, with x fixed at
 * 0.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {

    final Podcast4765 podcast;
    final ScrollView view;


    ScrollToPositionTask3 (Podcast4765 podcast, ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }


    public final void run () {
        view.scrollTo (0, podcast.trackInfoScrollY);
    }

}
