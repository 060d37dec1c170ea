/*
 * Click handler that plays the episode's current track using the episode's own streamMode. It then
 * logs a Play event for Podcast4764 to analytics.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePlayClickListener2 implements View.OnClickListener {

    final Podcast4764_Episode episode;


    private EpisodePlayClickListener2 (Podcast4764_Episode episode) {
        this.episode = episode;
    }


    EpisodePlayClickListener2 (Podcast4764_Episode setEpisode, byte ignored) {
        this (setEpisode);
    }


    public final void onClick (View view) {
        episode.playTrack (episode.streamMode);

        Analytics.trackEvent ("Podcast Episode", "Play", "Podcast4764");
    }

}
