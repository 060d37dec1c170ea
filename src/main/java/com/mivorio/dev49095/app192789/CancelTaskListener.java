/*
 * Cancelling the dialog while a track-info lookup runs cancels it with interruption, resets the
 * info scroll, marks the task ended and removes dialog 3.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	
    final Podcast4762 podcast;
    
    CancelTaskListener(Podcast4762 activity) {
    	this.podcast = activity;
    }

	public final void onCancel(DialogInterface dialog) {
		// With no lookup task present, cancelling does nothing.
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
            Podcast4762.resetTrackInfoScroll(podcast);
            Podcast4762.trackInfoTaskEnded(podcast);
            podcast.removeDialog(3);
        }
	}
}
