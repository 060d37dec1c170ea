/*
 * When the progress dialog is cancelled, stops the running track info task and then calls
 * showNowPlaying, marks the task ended and removes dialog 3; without a task it does nothing.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnCancelListener
{
    final Podcast4760 podcast;

    CancelDownloadListener(Podcast4760 podcast)
    {
        this.podcast = podcast;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if (podcast.trackInfoTask != null)
        {
            podcast.trackInfoTask.cancel(true);
            Podcast4760.showNowPlaying(podcast);
            Podcast4760.trackInfoTaskEnded(podcast);
            podcast.removeDialog(3);
        }
    }
}
