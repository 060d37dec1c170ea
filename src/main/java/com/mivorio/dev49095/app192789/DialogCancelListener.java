/*
 * When its dialog is cancelled, clears showingTrackInfo, the flag the track-info callbacks set
 * before showing dialog 2.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

  final Podcast4756 podcast;

  DialogCancelListener(Podcast4756 podcast) {
    this.podcast = podcast;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    podcast.showingTrackInfo = false;
  }
}
