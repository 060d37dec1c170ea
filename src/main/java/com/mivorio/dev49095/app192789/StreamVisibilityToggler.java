package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Blinks the time view by flipping visibility on each run, with blinkVisible as the phase.
 */
final class StreamVisibilityToggler implements Runnable
{
    final Podcast4773 podcast;

    StreamVisibilityToggler(Podcast4773 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        if(podcast.timeView != null)
        {
            if(podcast.blinkVisible)
                podcast.timeView.setVisibility(View.VISIBLE);
            else
                podcast.timeView.setVisibility(View.INVISIBLE);
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
