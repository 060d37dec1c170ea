/*
 * Cancel handler for the waiting dialog of a track-info lookup. It cancels the running task,
 * clears the pending item, ends the task and removes dialog 3.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastDialogCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{
    final Podcast4770 podcast;

    PodcastDialogCancelListener2(Podcast4770 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no lookup task set, cancelling does nothing.
        if (podcast.trackInfoTask != null)
        {
            podcast.trackInfoTask.cancel(true);
            podcast.clearPendingItem();
            podcast.trackInfoTaskEnded();
            podcast.removeDialog(3);
        }
    }
}
