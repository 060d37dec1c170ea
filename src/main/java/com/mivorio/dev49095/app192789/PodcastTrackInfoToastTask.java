/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. The track-info
 * fields and the lookup state are left unchanged.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class PodcastTrackInfoToastTask
    implements Runnable
{
    final Podcast4770 podcast;

    PodcastTrackInfoToastTask(Podcast4770 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
