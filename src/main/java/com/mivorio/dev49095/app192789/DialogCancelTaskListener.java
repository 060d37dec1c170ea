/*
 * When the loading dialog is cancelled, interrupts the running track-info task, clears the pending
 * item, marks the task as ended and removes dialog 3.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
    final Podcast4768 podcast;

    DialogCancelTaskListener(Podcast4768 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // With no task running, nothing is done and dialog 3 is left as it is.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            Podcast4768.clearPendingItem(podcast);
            Podcast4768.trackInfoTaskEnded(podcast);
            podcast.removeDialog(3);
        }
    }
}
