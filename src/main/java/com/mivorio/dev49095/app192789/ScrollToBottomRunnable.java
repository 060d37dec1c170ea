/*
 * Scrolls its ScrollView to the podcast's trackInfoScrollY. The value is read when the runnable
 * runs, not when it is created.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {

  final ScrollView scrollView;
  final Podcast4756 podcast;

  ScrollToBottomRunnable(Podcast4756 podcast, ScrollView scrollView) {
    this.podcast = podcast;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, podcast.trackInfoScrollY);
  }
}
