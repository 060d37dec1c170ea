/*
 * Handles cancellation of the track-info progress dialog by stopping the running lookup task,
 * clearing the pending item and closing dialog 3.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class CancelTaskListener2
                implements DialogInterface.OnCancelListener
        {
            @Override
            public void onCancel(DialogInterface dlg)
            {
                // User canceled loading the track info.  Tell the
                // background task to cancel.
                if (podcast.trackInfoTask != null)
                {
                    // Runs the same clearPendingItem and trackInfoTaskEnded steps as the result
                    // callbacks. When no task is stored, nothing is done and dialog 3 is not
                    // removed here.
                    podcast.trackInfoTask.cancel(true);
                    podcast.clearPendingItem();
                    podcast.trackInfoTaskEnded();

                    // Remove the dialog.
                    podcast.removeDialog(3);
                }
            }

	CancelTaskListener2(final Podcast4766 podcast) {
        this.podcast = podcast;
    }

    final Podcast4766 podcast;
}
