package com.mivorio.dev49095.app192789;

import android.widget.Toast;

/**
 * Removes the progress dialog and shows a Toast telling the user that
 * no track info could be obtained for the item.
 */
final class TrackInfoFailureToast
    implements Runnable
{

    TrackInfoFailureToast(Podcast4773 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void run()
    {
        podcast.removeDialog(3);
        // No Track Info dialog is shown on this path.
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }

    private final Podcast4773 podcast;
}
