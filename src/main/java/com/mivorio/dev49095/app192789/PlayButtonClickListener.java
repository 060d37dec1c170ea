/*
 * Calls pausePlayback on the episode on each click. The byte argument of the package constructor
 * is ignored and only selects the constructor that delegates to the private one.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PlayButtonClickListener implements View.OnClickListener {
    final Podcast4763_Episode episode;

    PlayButtonClickListener(Podcast4763_Episode episode, byte marker) {
        this(episode);
    }

    private PlayButtonClickListener(Podcast4763_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v) {
        this.episode.pausePlayback();
    }
}
