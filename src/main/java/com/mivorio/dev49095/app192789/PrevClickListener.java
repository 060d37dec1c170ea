/*
 * Every click calls the episode screen's pausePlayback.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PrevClickListener implements View.OnClickListener {
	
    final Podcast4761_Episode episode;
    
    PrevClickListener(Podcast4761_Episode activity) {
        this.episode = activity;
    }

    public final void onClick(View v) {
    	episode.pausePlayback();
    }
}
