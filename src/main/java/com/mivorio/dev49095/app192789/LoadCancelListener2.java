package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

/**
 * Cancel listener of the progress dialog. When the user cancels, the
 * running {@code refreshTask} is cancelled and the progress dialog is
 * removed.
 */
final class LoadCancelListener2
    implements DialogInterface.OnCancelListener
{

    LoadCancelListener2(Podcast4773 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // With no refreshTask nothing happens, and the progress dialog is not removed here.
        if (podcast.trackInfoTask != null)
        {
            // cancel(true) also interrupts the task's thread if it is running.
            podcast.trackInfoTask.cancel(true);
            podcast.showNowPlaying();
            podcast.trackInfoTaskEnded();
            podcast.removeDialog(3);
        }
    }

    private final Podcast4773 podcast;
}
