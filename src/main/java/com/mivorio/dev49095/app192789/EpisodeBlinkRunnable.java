/*
 * Each run flips the episode's shared blinkVisible flag and shows or hides currentTimeText to
 * match, so repeated posts make the time blink. Nothing happens while the view is null.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
  final Podcast4760_Episode episode;

  EpisodeBlinkRunnable(Podcast4760_Episode episode) {
	this.episode = episode;
  }

  public final void run() {
	if (this.episode.currentTimeText == null)
	  return;

	if (this.episode.blinkVisible)
	  this.episode.currentTimeText.setVisibility(View.VISIBLE);
	else
	  this.episode.currentTimeText.setVisibility(View.INVISIBLE);
	this.episode.blinkVisible = (!this.episode.blinkVisible);
  }
}
