/*
 * Clears Podcast4769's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example by back.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class CancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Podcast4769 podcast;

    CancelListener(Podcast4769 podcast)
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
