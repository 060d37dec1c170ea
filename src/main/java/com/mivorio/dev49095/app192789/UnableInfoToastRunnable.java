/*
 * Used when track info can't be fetched: it removes dialog 3 and shows a long toast saying so.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class UnableInfoToastRunnable implements Runnable {
	
    final Podcast4762 podcast;
    
    UnableInfoToastRunnable(Podcast4762 activity) {
        this.podcast = activity;
    }

    public final void run() {
    	podcast.removeDialog(3);
    	Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
