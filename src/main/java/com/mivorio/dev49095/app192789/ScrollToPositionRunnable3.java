/*
 * Scrolls the track-info scroll view to the saved trackInfoScrollY offset, with the horizontal
 * position always 0.
 */
package com.mivorio.dev49095.app192789;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
ScrollToPositionRunnable3(Podcast4771 podcast, ScrollView scrollview) {
this.podcast = podcast;
scrollView = scrollview;
}
final ScrollView scrollView;
final Podcast4771 podcast;
public final void run() {
scrollView.scrollTo(0, podcast.trackInfoScrollY);
}
}
