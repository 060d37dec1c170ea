/*
 * Clears Podcast4764's showingTrackInfo flag when the dialog is cancelled, so the track-info
 * dialog no longer counts as showing.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastDismissCancelListener implements DialogInterface.OnCancelListener {
    final Podcast4764 podcast;

    PodcastDismissCancelListener(Podcast4764 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
