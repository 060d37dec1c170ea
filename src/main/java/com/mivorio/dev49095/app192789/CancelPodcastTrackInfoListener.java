/*
 * When the track-info progress dialog is cancelled, cancels the running lookup task with
 * interruption, calls the scroll-reset and task-ended helpers, and removes dialog 3. With no task
 * set, it does nothing.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class CancelPodcastTrackInfoListener implements DialogInterface.OnCancelListener {
    final Podcast4764 podcast;

    CancelPodcastTrackInfoListener(Podcast4764 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            Podcast4764.resetTrackInfoScroll(this.podcast);
            Podcast4764.trackInfoTaskEnded(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
