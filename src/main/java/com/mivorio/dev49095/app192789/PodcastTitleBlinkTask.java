package com.mivorio.dev49095.app192789;

import android.view.View;

final class PodcastTitleBlinkTask implements Runnable {

    final Podcast4765 podcast;


    PodcastTitleBlinkTask (Podcast4765 podcast) {
        this.podcast = podcast;
    }


    /**
     * Each run flips elapsedTimeView between VISIBLE and INVISIBLE, using blinkVisible
     * as the phase flag.
     */
    public final void run () {
        if (podcast.elapsedTimeView != null) {
            if (podcast.blinkVisible) {
                podcast.elapsedTimeView.setVisibility (View.VISIBLE);
            } else {
                podcast.elapsedTimeView.setVisibility (View.INVISIBLE);
            }

            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }

}
