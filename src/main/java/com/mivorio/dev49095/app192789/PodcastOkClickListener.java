/*
 * Dialog button handler that clears showingTrackInfo when the info dialog's button is pressed; the
 * button index is not checked.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastOkClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final Podcast4770 podcast;

    PodcastOkClickListener(Podcast4770 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        podcast.showingTrackInfo = false;
    }
}
