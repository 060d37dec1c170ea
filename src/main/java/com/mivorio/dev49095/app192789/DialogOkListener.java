/*
 * Clears showingTrackInfo when any button of its dialog is clicked, whatever the which value is.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

  final Podcast4756 podcast;

  DialogOkListener(Podcast4756 podcast) {
    this.podcast = podcast;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    podcast.showingTrackInfo = false;
  }
}
