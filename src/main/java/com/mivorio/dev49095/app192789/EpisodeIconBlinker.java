/*
 * Each run shows or hides the episode's current-time label according to blinkVisible, then flips
 * that flag, so repeated runs make the label blink; a null label does nothing.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeIconBlinker implements Runnable {
    final Podcast4766_Episode episode;

    EpisodeIconBlinker(Podcast4766_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.blinkVisible) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            }
            else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            this.episode.blinkVisible = !(this.episode.blinkVisible);
        }
    }
}
