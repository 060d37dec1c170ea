/*
 * Any button click on its dialog clears showingTrackInfo; the button index argument is ignored, so
 * every button acts the same.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class ClearFlagOnClick
    implements android.content.DialogInterface.OnClickListener
{
    final Podcast4772 podcast;

    ClearFlagOnClick(Podcast4772 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        podcast.showingTrackInfo = false;
    }
}
