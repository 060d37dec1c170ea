package com.mivorio.dev49095.app192789;

import android.view.View;

final class PodcastBlinkRunnable2 implements Runnable {
    final Podcast4764 podcast;

    PodcastBlinkRunnable2(Podcast4764 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Each run flips blinkVisible. It shows the time view when the flag was true and
        // hides it when false, so repeated runs blink it. With no view, the flag is left
        // unchanged.
        boolean z = false;
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Podcast4764 podcast4764 = this.podcast;
            if (!this.podcast.blinkVisible) {
                z = true;
            }
            podcast4764.blinkVisible = z;
        }
    }
}
