package com.mivorio.dev49095.app192789;

import android.view.View;

final class PodcastVisibilityBlinker
    implements Runnable
{
    final Podcast4770 podcast;

    PodcastVisibilityBlinker(Podcast4770 podcast)
    {
        super();
        this.podcast = podcast;
    }

    // Alternates the label's visibility on each run.
    @Override
    public final void run()
    {
        if (podcast.timeCurrentView != null)
        {
            // INVISIBLE hides the label but keeps its layout space.
            if (podcast.blinkVisible)
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            else
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag flips on every run, so repeated runs blink the label.
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
