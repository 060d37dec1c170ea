package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

/**
 * Button listener of the Track Info dialog; clears
 * {@code showingTrackInfo}.
 */
final class DialogOkListener3
    implements DialogInterface.OnClickListener
{

    DialogOkListener3(Podcast4773 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The which argument is ignored, so every button of the dialog clears the flag.
        podcast.showingTrackInfo = false;
    }

    private final Podcast4773 podcast;
}
