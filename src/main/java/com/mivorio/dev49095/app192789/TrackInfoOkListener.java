/*
 * Clears showingTrackInfo when the dialog's button is pressed, as the cancel listener does, so
 * either way of closing resets it.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener
{
    final Podcast4760 podcast;

    TrackInfoOkListener(Podcast4760 podcast)
    {
        this.podcast = podcast;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        podcast.showingTrackInfo = false;
    }
}
