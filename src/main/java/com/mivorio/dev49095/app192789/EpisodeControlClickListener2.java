/*
 * Pauses the episode's playback when the attached view is clicked; the clicked view itself is not
 * used.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeControlClickListener2 implements View.OnClickListener
        {
            @Override
            public void onClick(View view)
            {
                episode.pausePlayback();
            }

	EpisodeControlClickListener2(final Podcast4765_Episode episode) {
        this.episode = episode;
    }

    final Podcast4765_Episode episode;
}
