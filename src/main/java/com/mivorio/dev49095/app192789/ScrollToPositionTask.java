/*
 * Posted Runnable that scrolls the given ScrollView to the podcast's saved trackInfoScrollY,
 * keeping x at 0.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
  final Podcast4761 podcast;
  final ScrollView view;

  ScrollToPositionTask(Podcast4761 podcast, ScrollView view) {
	this.podcast = podcast;
	this.view = view;
  }

  public final void run() {

	this.view.scrollTo(0, this.podcast.trackInfoScrollY);
  }
}
