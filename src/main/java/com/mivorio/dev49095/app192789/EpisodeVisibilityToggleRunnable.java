package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Blinks timeCurrent. Each run flips it between VISIBLE and INVISIBLE, with blinkVisible
 * as the blink phase.
 */
final class EpisodeVisibilityToggleRunnable implements Runnable {
    final Podcast4768_Episode episode;

    EpisodeVisibilityToggleRunnable(Podcast4768_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.timeCurrent != null) {
            if (episode.blinkVisible) {
                episode.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                episode.timeCurrent.setVisibility(View.INVISIBLE);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
