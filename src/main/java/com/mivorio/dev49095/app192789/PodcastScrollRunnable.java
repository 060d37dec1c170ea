/*
 * Scrolls the given ScrollView to x 0 and the owner's trackInfoScrollY, which is read when the
 * runnable runs rather than when it is created.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class PodcastScrollRunnable implements Runnable {
    final Podcast4894 owner;
    final ScrollView view;

    PodcastScrollRunnable(Podcast4894 podcast, ScrollView scrollView) {
        this.owner = podcast;
        this.view = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.view.scrollTo(0, this.owner.trackInfoScrollY);
    }
}
