package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * OnClickListener for the episode screen's "Play" button. Delegates to
 * {@code Podcast4773_Episode.playMenuClicked} and logs a
 * "Podcast Episode / Play / Podcast4773" analytics hit.
 */
final class PlayClickListener4
    implements View.OnClickListener
{

    private PlayClickListener4(Podcast4773_Episode podcast)
    {
        this.podcast = podcast;
    }

    /**
     * The byte argument is ignored. It only gives a non-private constructor beside the private
     * one.
     */
    PlayClickListener4(Podcast4773_Episode podcast4773_episode, byte unused)
    {
        this(podcast4773_episode);
    }

    @Override
    public void onClick(View view)
    {
        // The current playMode is passed through, and the analytics hit is logged after
        // playMenuClicked returns.
        podcast.startPlayback(podcast.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4773");
    }

    private final Podcast4773_Episode podcast;
}
