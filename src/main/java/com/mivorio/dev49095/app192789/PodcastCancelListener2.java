/*
 * Dialog cancel handler that clears showingTrackInfo when the track-info dialog is cancelled.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{
    final Podcast4770 podcast;

    PodcastCancelListener2(Podcast4770 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        podcast.showingTrackInfo = false;
    }
}
