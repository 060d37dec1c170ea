/*
 * Alternates the episode's current-time view between visible and invisible each time it runs,
 * inverting the shared blinkVisible flag after applying it so the next run shows the opposite
 * state; a null view leaves the flag untouched.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Callback to blink the time view.
 *
 */
final class ProgressCallback implements Runnable
{
    final Podcast4756_Episode episode;

    ProgressCallback(Podcast4756_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * When the blinking callback is run.
     */
    @Override
    public final void run()
    {
        if (episode.timeCurrentView != null)
        {
            if (episode.blinkVisible)
            {
                episode.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                episode.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
