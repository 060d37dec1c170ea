/*
 * Click handler that passes each tap straight to the episode's pausePlayback; the byte constructor
 * only forwards to the private one.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePlayPauseClickListener implements View.OnClickListener {
    final Podcast4792_Episode owner;

    EpisodePlayPauseClickListener(Podcast4792_Episode episode, byte b) {
        this(episode);
    }

    private EpisodePlayPauseClickListener(Podcast4792_Episode episode) {
        this.owner = episode;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.owner.pausePlayback();
    }
}
