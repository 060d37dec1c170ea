/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained for the
 * item.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class NullItemRunnable implements Runnable {

  final Podcast4756 podcast;

  NullItemRunnable(Podcast4756 podcast) {
    this.podcast = podcast;
  }

  @Override
  public final void run() {
    podcast.removeDialog(3);
    Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
  }
}
