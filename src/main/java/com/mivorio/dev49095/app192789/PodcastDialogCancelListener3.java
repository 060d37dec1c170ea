/*
 * Clears the podcast screen's showingTrackInfo flag when the dialog this listener is attached to
 * is cancelled, for example with the back button.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastDialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast4894 owner;

    PodcastDialogCancelListener3(Podcast4894 podcast) {
        this.owner = podcast;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.owner.showingTrackInfo = false;
    }
}
