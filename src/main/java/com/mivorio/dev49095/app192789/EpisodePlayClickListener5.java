/*
 * Click handler for a Podcast4767_Episode screen: it starts playback in the episode's current
 * playMode, then records a Play analytics event with that podcast as the label.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePlayClickListener5 implements View.OnClickListener {
    final Podcast4767_Episode episode;

    private EpisodePlayClickListener5(Podcast4767_Episode episode) {
        this.episode = episode;
    }

    EpisodePlayClickListener5(Podcast4767_Episode podcast4767_episode, byte unused) {
        this(podcast4767_episode);
    }

    @Override
    public final void onClick(View view) {
        episode.startPlayback(episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4767");
    }
}
