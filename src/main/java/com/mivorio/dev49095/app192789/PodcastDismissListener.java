/*
 * Pressing any dialog button clears showingTrackInfo, whatever the button index, so the info
 * dialog is recorded as closed.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastDismissListener implements DialogInterface.OnClickListener {
    final Podcast4767 podcast;

    PodcastDismissListener(Podcast4767 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
