/*
 * Button handler that clears showingTrackInfo; paramInt is ignored, so any button has the same
 * effect.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastDialogOkListener implements DialogInterface.OnClickListener {
  final Podcast4761 podcast;

  PodcastDialogOkListener(Podcast4761 podcast) {
	this.podcast = podcast;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
	this.podcast.showingTrackInfo = false;
  }
}
