/*
 * When the track-info progress dialog is cancelled, cancels the running lookup task with
 * interruption, calls the Podcast4763 scroll-reset and task-ended helpers, and removes dialog 3.
 * With no task set, it does nothing.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
    final Podcast4763 podcast;

    CancelTrackInfoListener(Podcast4763 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            Podcast4763.resetTrackInfoScroll(this.podcast);
            Podcast4763.trackInfoTaskEnded(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
