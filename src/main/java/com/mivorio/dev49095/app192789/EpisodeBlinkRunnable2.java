/*
 * Toggles the episode's current-time text between visible and invisible each time it runs, so
 * repeated posting makes it blink; there is no effect while the text view is null.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeBlinkRunnable2 implements Runnable {
    final Podcast4762_Episode episode;

    EpisodeBlinkRunnable2(Podcast4762_Episode episode) {
        this.episode = episode;
    }

    public final void run() {
        if (this.episode.currentTimeText != null) {
            // INVISIBLE keeps the layout space.
            if (this.episode.blinkVisible)
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            // Flipped after it is applied, so the following run sets the opposite visibility.
            this.episode.blinkVisible = (!this.episode.blinkVisible);
        }
    }
}
