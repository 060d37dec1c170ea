/*
 * Tapping the track-info dialog's button clears showingTrackInfo, the flag set just before that
 * dialog is shown.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {
	
    final Podcast4762 podcast;
    
    OkDialogListener(Podcast4762 activity) {
    	this.podcast = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    	podcast.showingTrackInfo = false;
    }
}
