/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; it runs where a
 * Toast can be shown, such as the UI thread.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class UnableToastRunnable implements Runnable
{
  final Podcast4763 podcast;

  UnableToastRunnable(Podcast4763 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    Toast
      .makeText(this.podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG)
      .show();
  }
}
