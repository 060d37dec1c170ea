package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Makes the current-time label blink. Each run shows or hides it based on blinkVisible, then
 * flips the flag.
 */
final class BlinkRunnable3 implements Runnable {
	
    final Podcast4762 podcast;
    
    BlinkRunnable3(Podcast4762 activity) {
        this.podcast = activity;
    }

    public final void run() {
        boolean off = false;
        if (podcast.timeCurrentView != null) {
            if (podcast.blinkVisible) {
            	podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
            	podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Same as blinkVisible = !blinkVisible.
            podcast.blinkVisible = !podcast.blinkVisible ? true : off;
        }
    }
}
