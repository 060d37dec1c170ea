/*
 * When the dialog is cancelled, clears showingTrackInfo so the track-info dialog is no longer
 * marked as shown.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastCancelListener implements DialogInterface.OnCancelListener {
    final Podcast4767 podcast;

    PodcastCancelListener(Podcast4767 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
