/*
 * Cancelling the dialog cancels the running track-info task with true, clears its pending item,
 * marks the task ended and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastTaskCancelListener implements DialogInterface.OnCancelListener {
    final Podcast4767 podcast;

    PodcastTaskCancelListener(Podcast4767 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.clearPendingItem();
            podcast.trackInfoTaskEnded();
            podcast.removeDialog(3);
        }
    }
}
