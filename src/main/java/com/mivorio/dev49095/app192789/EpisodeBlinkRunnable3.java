package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeBlinkRunnable3 implements Runnable {
    final Podcast4763_Episode episode;

    EpisodeBlinkRunnable3(Podcast4763_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Each run flips blinkVisible. It shows the time text when the flag was true and hides
        // it when false, so repeated runs make it blink. With no text view, the flag is left
        // unchanged.
        boolean z = false;
        if (this.episode.currentTimeText != null) {
            if (this.episode.blinkVisible) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            Podcast4763_Episode podcast4763_Episode = this.episode;
            if (!this.episode.blinkVisible) {
                z = true;
            }
            podcast4763_Episode.blinkVisible = z;
        }
    }
}
