package com.mivorio.dev49095.app192789;

final class PodcastTitleBlinkTask implements Runnable {

    final Podcast4765 podcast;


    PodcastTitleBlinkTask (Podcast4765 setPodcast) {
        podcast = setPodcast;
    }


    /**
     * Each run flips elapsedTimeView between VISIBLE and INVISIBLE, using refreshPending
     * as the phase flag.
     */
    public final void run () {
        if (podcast.elapsedTimeView != null) {
            if (podcast.refreshPending) {
                podcast.elapsedTimeView.setVisibility (0);
            } else {
                podcast.elapsedTimeView.setVisibility (4);
            }

            podcast.refreshPending = !podcast.refreshPending;
        }
    }

}
