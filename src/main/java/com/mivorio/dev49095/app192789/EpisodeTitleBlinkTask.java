package com.mivorio.dev49095.app192789;

final class EpisodeTitleBlinkTask implements Runnable {

    final Podcast4764_Episode episode;


    EpisodeTitleBlinkTask (Podcast4764_Episode setEpisode) {
        episode = setEpisode;
    }


    /**
     * Each run flips currentTimeText between VISIBLE and INVISIBLE, using isBound as the
     * phase flag.
     */
    public final void run () {
        if (episode.currentTimeText != null) {
            if (episode.isBound) {
                episode.currentTimeText.setVisibility (0);
            } else {
                episode.currentTimeText.setVisibility (4);
            }

            episode.isBound = !episode.isBound;
        }
    }

}
