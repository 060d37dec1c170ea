/*
 * Play button handler for the Podcast4769 episode screen. It plays in the screen's current
 * playMode, then logs a Play analytics event for that podcast.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PlayClickListener7 implements View.OnClickListener {
	
    final Podcast4769_Episode episode;
    
    PlayClickListener7(Podcast4769_Episode activity) {
        this.episode = activity;
    }

    public final void onClick(View v) {
    	episode.playWithMode(episode.playMode);
    	Analytics.trackEvent("Podcast Episode", "Play", "Podcast4769");
    }
}
