package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Makes the current-time label blink. Each run shows or hides it based on blinkVisible, then flips the
 * flag.
 */
final class BlinkTask implements Runnable {
	
    final Podcast4761_Episode episode;

    BlinkTask(Podcast4761_Episode episode) {
        this.episode = episode;
    }

    public final void run() {
        boolean off = false;
        if (episode.timeCurrent != null) {
            if (episode.blinkVisible) {
            	episode.timeCurrent.setVisibility(View.VISIBLE);
            } else {
            	episode.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // Same as blinkVisible = !blinkVisible.
            episode.blinkVisible = !episode.blinkVisible ? true : off;
        }
    }
}
