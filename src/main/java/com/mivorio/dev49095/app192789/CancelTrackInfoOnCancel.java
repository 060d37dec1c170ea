/*
 * On dialog cancel, stops a pending track-info task, returns to the now-playing view, marks the
 * task ended and removes dialog 3.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel
    implements android.content.DialogInterface.OnCancelListener
{
    final Podcast4772 podcast;

    CancelTrackInfoOnCancel(Podcast4772 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // Nothing happens when no task is pending.
        if(podcast.trackInfoTask != null)
        {
            podcast.trackInfoTask.cancel(true);
            podcast.showNowPlaying();
            podcast.trackInfoTaskEnded();
            podcast.removeDialog(3);
        }
    }
}
