/*
 * Cancelling the dialog it is attached to clears showingTrackInfo, the flag the track-info
 * callbacks set before showing dialog 2.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class ClearFlagOnCancel
    implements android.content.DialogInterface.OnCancelListener
{
    final Podcast4772 podcast;

    ClearFlagOnCancel(Podcast4772 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        podcast.showingTrackInfo = false;
    }
}
