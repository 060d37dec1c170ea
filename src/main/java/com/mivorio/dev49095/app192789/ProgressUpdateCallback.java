package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Makes the current-time label blink. Each run shows or hides it based on blinkVisible, then flips the
 * flag.
 */
final class ProgressUpdateCallback implements Runnable {
	
    final Podcast4769_Episode episode;

    ProgressUpdateCallback(Podcast4769_Episode episode) {
        this.episode = episode;
    }

    public final void run() {
        boolean off = false;
        if (episode.timeCurrentView != null) {
            if (episode.blinkVisible) {
            	episode.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
            	episode.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Same as blinkVisible = !blinkVisible.
            episode.blinkVisible = !episode.blinkVisible ? true : off;
        }
    }
}
