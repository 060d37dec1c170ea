/*
 * Click handler that pauses the episode's playback. The byte argument of the package constructor
 * is ignored and only forwards to the private one.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeClickListener2 implements View.OnClickListener {
    final Podcast4768_Episode episode;

    private EpisodeClickListener2(Podcast4768_Episode episode) {
        this.episode = episode;
    }

    EpisodeClickListener2(Podcast4768_Episode podcast4768_episode, byte unused) {
        this(podcast4768_episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
