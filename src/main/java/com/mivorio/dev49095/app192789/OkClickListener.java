/*
 * Dialog button handler for the Podcast4769 screen: any button click clears the screen's
 * showingTrackInfo flag, whichever button was pressed.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class OkClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final Podcast4769 podcast;

    OkClickListener(Podcast4769 podcast)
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
