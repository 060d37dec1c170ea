/*
 * Click handler for the episode's play control: it starts playback in the episode's current
 * playMode, then logs a play event to analytics.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePlayClickListener6 implements android.view.View.OnClickListener
{
    final Podcast4770_Episode episode;

    private EpisodePlayClickListener6(Podcast4770_Episode episode)
    {
        super();
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    EpisodePlayClickListener6(Podcast4770_Episode episode, byte unused)
    {
        this(episode);
    }

    @Override
    public final void onClick(View view)
    {
        episode.startPlayback(episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4770");
    }
}
