/*
 * Click listener that starts the episode's playback in its current playMode, then logs a Play
 * event under Podcast Episode.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePlayClick
    implements android.view.View.OnClickListener
{
    final Podcast4772_Episode episode;

    private EpisodePlayClick(Podcast4772_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * The byte argument is unused; this constructor only forwards to the private one.
     */
    EpisodePlayClick(Podcast4772_Episode podcast4772_episode, byte ignored)
    {
        this(podcast4772_episode);
    }

    @Override
    public final void onClick(View view)
    {
        episode.playWithMode(episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4772");
    }
}
