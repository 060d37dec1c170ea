/*
 * When its dialog is cancelled, cancels any running track-info task, clears the pending item,
 * marks the task ended and removes dialog 3. It does nothing if no task is set.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {

    final Podcast4765 podcast;


    TaskCancelListener (Podcast4765 podcast) {
        this.podcast = podcast;
    }


    public final void onCancel (DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel (true);

            Podcast4765.clearPendingItem (podcast);
            Podcast4765.trackInfoTaskEnded (podcast);

            podcast.removeDialog (3);
        }
    }

}
