/*
 * Removes dialog 3 and shows a long toast saying track info could not be loaded. It uses Toast and
 * dialogs, so it must run on the UI thread.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final Podcast4764 podcast;

    ToastErrorRunnable(Podcast4764 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Removes the dialog with id 3 before the toast.
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
