/*
 * Clears the podcast screen's showingTrackInfo flag when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

    final Podcast4765 podcast;


    DialogCancelListener2 (Podcast4765 podcast) {
        this.podcast = podcast;
    }


    public final void onCancel (DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }

}
