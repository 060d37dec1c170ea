/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, for example
 * by the back key.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

/**
 * Handles the dialog cancellation flags.
 *
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
    final Podcast4760 podcast;

    TrackInfoCancelListener(Podcast4760 podcast)
    {
        this.podcast = podcast;
    }

    public final void onCancel(DialogInterface dialog)
    {
        podcast.showingTrackInfo = false;
    }
}
