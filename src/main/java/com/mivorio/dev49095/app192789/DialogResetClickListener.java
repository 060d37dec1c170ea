/*
 * Click listener for its dialog's buttons. Whichever button index is pressed, it only clears the
 * podcast's showingTrackInfo flag.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class DialogResetClickListener implements DialogInterface.OnClickListener {
    final Podcast4768 podcast;

    DialogResetClickListener(Podcast4768 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        podcast.showingTrackInfo = false;
    }
}
