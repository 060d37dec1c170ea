/*
 * Cancelling the track-info dialog clears showingTrackInfo, the flag set just before that dialog
 * is shown.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
	
    final Podcast4762 podcast;
    
    CancelDialogListener(Podcast4762 activity) {
    	this.podcast = activity;
    }

	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
