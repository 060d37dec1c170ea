/*
 * Click listener that passes every click to the episode screen's pauseIfCurrent and ignores the
 * clicked view.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PauseClickListener2 implements View.OnClickListener {
	
    final Podcast4769_Episode episode;
    
    PauseClickListener2(Podcast4769_Episode activity) {
        this.episode = activity;
    }

    /**
     * A click only pauses playback.
     */
    public final void onClick(View v) {
    	episode.pauseIfCurrent();
    }
}
