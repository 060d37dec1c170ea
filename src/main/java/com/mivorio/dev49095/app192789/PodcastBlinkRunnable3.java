/*
 * Each run shows or hides the podcast screen's current-time view according to blinkVisible and
 * flips the flag, so repeated runs blink it; nothing happens while the view is null.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PodcastBlinkRunnable3 implements Runnable {
    final Podcast4767 podcast;

    PodcastBlinkRunnable3(Podcast4767 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.timeCurrentView == null) {
            return;
        }
        if (this.podcast.blinkVisible) {
            this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
        }
        else {
            this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        this.podcast.blinkVisible = !(this.podcast.blinkVisible);
    }
}
