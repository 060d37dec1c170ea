/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable. It neither ends the
 * track info task nor changes any trackInfo field.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
  final Podcast4761 podcast;

  TrackInfoToastRunnable(Podcast4761 podcast) {
	this.podcast = podcast;
  }

  public final void run() {

	this.podcast.removeDialog(3);
	Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG)
		.show();
  }
}
