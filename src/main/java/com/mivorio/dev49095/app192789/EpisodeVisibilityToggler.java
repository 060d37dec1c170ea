package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Blinks the current time text by flipping visibility on each run, with the field blinkVisible as the
 * blink phase.
 */
final class EpisodeVisibilityToggler implements Runnable
{
    final Podcast4772_Episode episode;

    EpisodeVisibilityToggler(Podcast4772_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void run()
    {
        if(episode.currentTimeText != null)
        {
            if(episode.blinkVisible)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
