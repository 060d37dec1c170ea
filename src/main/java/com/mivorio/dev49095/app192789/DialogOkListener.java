package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

/**
 * Pressing the button clears showingTrackInfo, the same as the cancel path.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {

  final Podcast4756 podcast;

  DialogOkListener(Podcast4756 c) {
    podcast = c;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    podcast.showingTrackInfo = false;
  }
}
