/*
 * When the dialog is cancelled, cancels a running track-info task with interruption, shows the
 * now-playing view, marks the task ended and removes dialog 3.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
LoadCancelListener(Podcast4771 podcast) {
this.podcast = podcast;
}
final Podcast4771 podcast;
public final void onCancel(DialogInterface dialog) {
if(podcast.trackInfoTask != null) {
podcast.trackInfoTask.cancel(true);
podcast.showNowPlaying();
podcast.trackInfoTaskEnded();
podcast.removeDialog(3);
}
}
}
