package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Makes the current-time label blink. Each run shows or hides it based on cacheServiceBound, then flips the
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
            if (episode.cacheServiceBound) {
            	episode.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
            	episode.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Same as cacheServiceBound = !cacheServiceBound.
            episode.cacheServiceBound = !episode.cacheServiceBound ? true : off;
        }
    }
}
