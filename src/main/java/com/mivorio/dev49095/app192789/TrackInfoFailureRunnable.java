/*
 * Unlike the track-info handlers that open dialog 2, this one leaves the task state, the pending
 * item and the info fields unchanged.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast.
 */
final class TrackInfoFailureRunnable implements Runnable {
    final Podcast4768 podcast;

    TrackInfoFailureRunnable(Podcast4768 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
