/*
 * Starts playback from the episode screen's play button by passing the episode's current playMode
 * through access$3300, then records a play event for analytics.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Handles the play button click.
 *
 */
final class PlayClickListener implements View.OnClickListener
{
    final Podcast4756_Episode episode;

    private PlayClickListener(Podcast4756_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; it only selects this constructor, which forwards to the
     * private one.
     */
    PlayClickListener(Podcast4756_Episode episode, byte unused)
    {
        this(episode);
    }

    /**
     * When the play button is clicked.
     */
    public final void onClick(View v)
    {
        Podcast4756_Episode.access$3300(episode, episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4756");
    }
}
