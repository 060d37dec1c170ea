/*
 * Closes dialog 3 and shows a long toast saying that track info could not be fetched for the
 * chosen item.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class TrackInfoFailureToastRunnable implements Runnable {
    final Podcast4894 owner;

    TrackInfoFailureToastRunnable(Podcast4894 podcast) {
        this.owner = podcast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.removeDialog(3);
        // The dialog is removed first.
        Toast.makeText(this.owner, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
