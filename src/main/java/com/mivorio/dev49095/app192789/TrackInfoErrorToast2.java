package com.mivorio.dev49095.app192789;

import android.widget.Toast;

/**
 * Shows a message in place of the info dialog.
 */
final class TrackInfoErrorToast2 implements Runnable
{
    final Podcast4772 podcast;

    TrackInfoErrorToast2(Podcast4772 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
