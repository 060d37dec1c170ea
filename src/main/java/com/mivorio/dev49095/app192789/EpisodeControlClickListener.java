/*
 * Click handler that pauses playback on the episode screen. The two-argument constructor ignores
 * its byte and delegates to the private one.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeControlClickListener implements View.OnClickListener {

    final Podcast4764_Episode episode;


    private EpisodeControlClickListener (Podcast4764_Episode episode) {
        this.episode = episode;
    }


    EpisodeControlClickListener (Podcast4764_Episode setEpisode, byte ignored) {
        this (setEpisode);
    }


    public final void onClick (View view) {
        episode.pausePlayback ();
    }

}
