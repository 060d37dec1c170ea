/*
 * On click, starts the episode's playback with its current playbackMode and then logs a play event
 * through Analytics. The byte constructor argument is ignored.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PlayEpisodeClickListener implements View.OnClickListener {
    final Podcast4763_Episode episode;

    PlayEpisodeClickListener(Podcast4763_Episode episode, byte marker) {
        this(episode);
    }

    private PlayEpisodeClickListener(Podcast4763_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.playbackMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4763");
    }
}
