package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeTitleBlinkTask implements Runnable {

    final Podcast4764_Episode episode;


    EpisodeTitleBlinkTask (Podcast4764_Episode episode) {
        this.episode = episode;
    }


    /**
     * Each run flips currentTimeText between VISIBLE and INVISIBLE, using blinkVisible as the
     * phase flag.
     */
    public final void run () {
        if (episode.currentTimeText != null) {
            if (episode.blinkVisible) {
                episode.currentTimeText.setVisibility (View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility (View.INVISIBLE);
            }

            episode.blinkVisible = !episode.blinkVisible;
        }
    }

}
