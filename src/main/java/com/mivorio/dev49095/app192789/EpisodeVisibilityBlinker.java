package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeVisibilityBlinker implements Runnable
{
    final Podcast4770_Episode episode;

    EpisodeVisibilityBlinker(Podcast4770_Episode episode)
    {
        super();
        this.episode = episode;
    }

    // Alternates the label's visibility on each run.
    @Override
    public final void run()
    {
        if (episode.currentTimeText != null)
        {
            // INVISIBLE keeps the label's space. blinkVisible true means this run shows it.
            if (episode.blinkVisible)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            // The flag flips on every run, so repeated runs make the time label blink.
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
