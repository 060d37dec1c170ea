/*
 * Removes dialog 3 and shows a long toast saying that track info could not be loaded for the
 * chosen item.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{
    final Podcast4760 podcast;

    UnableToGetInfoRunnable(Podcast4760 podcast)
    {
        this.podcast = podcast;
    }

    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
