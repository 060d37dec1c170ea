package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Handles the pause button click.
 *
 */
final class PauseClickListener implements View.OnClickListener
{
    final Podcast4756_Episode episode;

    private PauseClickListener(Podcast4756_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * The byte parameter is ignored. It only selects this package-visible constructor over the
     * private one.
     */
    PauseClickListener(Podcast4756_Episode episode, byte unused)
    {
        this(episode);
    }

    /**
     * When the pause button is clicked.
     */
    public final void onClick(View v)
    {
        episode.pausePlayback();
    }
}
