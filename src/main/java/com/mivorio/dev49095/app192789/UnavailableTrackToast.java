/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable for the chosen item.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class UnavailableTrackToast implements Runnable {
    final Podcast4767 podcast;

    UnavailableTrackToast(Podcast4767 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
