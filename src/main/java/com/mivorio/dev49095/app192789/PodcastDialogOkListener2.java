/*
 * Clears showingTrackInfo when a dialog button is pressed; the which argument is not inspected, so
 * every button acts the same.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastDialogOkListener2 implements DialogInterface.OnClickListener {
    final Podcast4894 owner;

    PodcastDialogOkListener2(Podcast4894 podcast) {
        this.owner = podcast;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.showingTrackInfo = false;
    }
}
