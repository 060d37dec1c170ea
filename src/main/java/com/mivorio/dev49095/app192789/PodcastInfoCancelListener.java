/*
 * When dialog 3 is cancelled, cancels the running trackInfoTask with interruption, resets the info
 * scroll, marks the task ended and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastInfoCancelListener implements DialogInterface.OnCancelListener {
  final Podcast4761 podcast;

  PodcastInfoCancelListener(Podcast4761 podcast) {
	this.podcast = podcast;
  }

  public final void onCancel(DialogInterface dialog) {
	if (this.podcast.trackInfoTask == null)
	  return;
	this.podcast.trackInfoTask.cancel(true);
	this.podcast.resetTrackInfoScroll();
	podcast.trackInfoTaskEnded();

	// removeDialog discards the dialog, so the next showDialog(3) builds a fresh one.
	podcast.removeDialog(3);
  }
}
