/*
 * Clears Podcast4763's showingTrackInfo flag when the dialog is cancelled, so the track-info
 * dialog no longer counts as showing.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class FlagResetOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast4763 podcast;

    FlagResetOnCancelListener(Podcast4763 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
