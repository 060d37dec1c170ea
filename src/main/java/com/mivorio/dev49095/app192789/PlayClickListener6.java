/*
 * Play button handler for the Podcast4761 episode screen. It starts playback in the screen's
 * current playbackMode, then logs a Play analytics event for that podcast.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PlayClickListener6 implements View.OnClickListener {
	
    final Podcast4761_Episode episode;
    
    PlayClickListener6(Podcast4761_Episode activity) {
        this.episode = activity;
    }

    public final void onClick(View v) {
    	episode.startPlayback(episode.playbackMode);
    	Analytics.trackEvent("Podcast Episode", "Play", "Podcast4761");
    }
}
