package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

/**
 * Clears the {@code showingTrackInfo} flag when the Track Info dialog
 * is cancelled.
 */
final class DialogCancelListener5
    implements DialogInterface.OnCancelListener
{

    DialogCancelListener5(Podcast4773 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancelling the dialog ends the Track Info state the same way its button does.
        podcast.showingTrackInfo = false;
    }

    private final Podcast4773 podcast;
}
