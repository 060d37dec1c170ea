/*
 * Clears Podcast4763's showingTrackInfo flag when any dialog button is clicked, whatever its which
 * value.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class FlagResetOnClickListener implements DialogInterface.OnClickListener {
    final Podcast4763 podcast;

    FlagResetOnClickListener(Podcast4763 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
