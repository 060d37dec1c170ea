/*
 * Dialog button handler that sets podcast.showingTrackInfo to false on any button press, whichever
 * button was pressed.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    final Podcast4765 podcast;


    DialogDismissListener (Podcast4765 podcast) {
        this.podcast = podcast;
    }


    public final void onClick (DialogInterface dialog, int whichButton) {
        podcast.showingTrackInfo = false;
    }

}
