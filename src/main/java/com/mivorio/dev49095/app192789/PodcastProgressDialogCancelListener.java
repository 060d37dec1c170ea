/*
 * Cancelling the dialog cancels the stored cacheUpdateTask with interruption allowed, clears the
 * pending item, ends the track info task state and removes dialog 3. Without a stored task, it
 * does nothing.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class PodcastProgressDialogCancelListener implements DialogInterface.OnCancelListener {
    final Podcast4894 owner;

    PodcastProgressDialogCancelListener(Podcast4894 podcast) {
        this.owner = podcast;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.owner.cacheUpdateTask != null) {
            this.owner.cacheUpdateTask.cancel(true);
            Podcast4894.clearPendingItem(this.owner);
            Podcast4894.trackInfoTaskEnded(this.owner);
            this.owner.removeDialog(3);
        }
    }
}
