/*
 * Click handler that pauses the episode's playback through pausePlayback; the clicked view is not
 * used.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePrivateClickListener
    implements android.view.View.OnClickListener
{
    final Podcast4770_Episode episode;

    private EpisodePrivateClickListener(Podcast4770_Episode episode)
    {
        super();
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; it only forwards to the private constructor.
     */
    EpisodePrivateClickListener(Podcast4770_Episode episode, byte unused)
    {
        this(episode);
    }

    @Override
    public final void onClick(View view)
    {
        episode.pausePlayback();
    }
}
