/*
 * Cancel handler that clears showingTrackInfo when the dialog is dismissed by cancelling, for
 * example with the back key.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastDialogCancelListener implements DialogInterface.OnCancelListener {
  final Podcast4761 podcast;

  PodcastDialogCancelListener(Podcast4761 podcast) {
	this.podcast = podcast;
  }

  public final void onCancel(DialogInterface paramDialogInterface) {
	this.podcast.showingTrackInfo = false;
  }
}
