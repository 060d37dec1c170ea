/*
 * Scrolls the given ScrollView to trackInfoScrollY, reading the value when it runs rather than
 * when created.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
	
    final ScrollView view;
    final Podcast4762 podcast;
    
    ScrollRunnable2(Podcast4762 activity, ScrollView scrollView) {
        this.podcast = activity;
        this.view = scrollView;
    }

	public final void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
