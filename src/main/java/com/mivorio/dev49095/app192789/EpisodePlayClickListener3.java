/*
 * Starts the episode's playback in its current playMode when clicked, then records a Play
 * analytics event under the episode category.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePlayClickListener3 implements View.OnClickListener
        {
            @Override
            public void onClick(View view)
            {
                episode.startPlayback(episode.playMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast4765");
            }

	EpisodePlayClickListener3(final Podcast4765_Episode episode) {
        this.episode = episode;
    }

    final Podcast4765_Episode episode;
}
