/*
 * Clears Podcast4764's showingTrackInfo flag when any dialog button is clicked, whatever its which
 * value.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastDismissClickListener implements DialogInterface.OnClickListener {
    final Podcast4764 podcast;

    PodcastDismissClickListener(Podcast4764 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
