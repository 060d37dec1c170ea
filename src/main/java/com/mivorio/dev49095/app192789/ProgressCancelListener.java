/*
 * When its dialog is cancelled while a track-info task exists, cancels that task with
 * interruption, shows now-playing, ends the task and removes dialog 3. With no task it does
 * nothing.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {

  final Podcast4756 podcast;

  ProgressCancelListener(Podcast4756 podcast) {
    this.podcast = podcast;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (podcast.trackInfoTask != null) {
      podcast.trackInfoTask.cancel(true);
      podcast.showNowPlaying();
      podcast.trackInfoTaskEnded();
      podcast.removeDialog(3);
    }
  }
}
