/*
 * Removes dialog 3 and shows a long toast saying track info could not be loaded, without opening
 * dialog 2.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class TrackInfoFailureTask implements Runnable {

    final Podcast4765 podcast;


    TrackInfoFailureTask (Podcast4765 podcast) {
        this.podcast = podcast;
    }


    public final void run () {
        podcast.removeDialog (3);

        Toast.makeText (
            podcast, "Unable to get track info for that item.",
            Toast.LENGTH_LONG).show ();
    }

}
