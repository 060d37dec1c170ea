/*
 * Each run flips the podcast's shared blinkVisible flag and shows or hides currentTimeView to
 * match, so repeated posts make the time blink. A null view skips the run.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PodcastBlinkRunnable implements Runnable {
  final Podcast4761 podcast;

  PodcastBlinkRunnable(Podcast4761 podcast) {
	this.podcast = podcast;
  }

  public final void run() {

	if (this.podcast.currentTimeView == null)
	  return;

	if (this.podcast.blinkVisible) {
	  this.podcast.currentTimeView.setVisibility(View.VISIBLE);
	} else {
	  this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
	}

	this.podcast.blinkVisible = (!this.podcast.blinkVisible);
  }
}
