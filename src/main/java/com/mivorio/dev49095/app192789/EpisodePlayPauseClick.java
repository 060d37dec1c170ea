/*
 * Click listener that hands every click on its view to the episode's pausePlayback.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePlayPauseClick
    implements android.view.View.OnClickListener
{
    final Podcast4772_Episode episode;

    private EpisodePlayPauseClick(Podcast4772_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    EpisodePlayPauseClick(Podcast4772_Episode podcast4772_episode, byte ignored)
    {
        this(podcast4772_episode);
    }

    @Override
    public final void onClick(View view)
    {
        episode.pausePlayback();
    }
}
