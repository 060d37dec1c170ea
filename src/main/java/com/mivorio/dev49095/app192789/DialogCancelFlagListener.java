/*
 * Cancel listener that only clears the podcast's showingTrackInfo flag when its dialog is
 * cancelled.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener {
    final Podcast4768 podcast;

    DialogCancelFlagListener(Podcast4768 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        podcast.showingTrackInfo = false;
    }
}
