/*
 * Click handler that pauses the episode's playback; the byte constructor argument is ignored and
 * only forwards to the private constructor.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeControlClickListener3 implements View.OnClickListener {
    final Podcast4766_Episode episode;

    private EpisodeControlClickListener3(Podcast4766_Episode episode) {
        this.episode = episode;
    }

    EpisodeControlClickListener3(Podcast4766_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
