/*
 * Click handler that starts playback in the episode's current playMode and then logs a play event
 * to analytics; the byte constructor argument is ignored.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePlayClickListener4 implements View.OnClickListener {
    final Podcast4766_Episode episode;

    private EpisodePlayClickListener4(Podcast4766_Episode episode) {
        this.episode = episode;
    }

    EpisodePlayClickListener4(Podcast4766_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        Podcast4766_Episode.playWithMode(episode, episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4766");
    }
}
