/*
 * Click handler that pauses a Podcast4767_Episode's playback. The byte argument of the package
 * constructor is ignored and only forwards to the private one.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeToggleClickListener implements View.OnClickListener {
    final Podcast4767_Episode episode;

    private EpisodeToggleClickListener(Podcast4767_Episode episode) {
        this.episode = episode;
    }

    EpisodeToggleClickListener(Podcast4767_Episode podcast4767_episode, byte unused) {
        this(podcast4767_episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
