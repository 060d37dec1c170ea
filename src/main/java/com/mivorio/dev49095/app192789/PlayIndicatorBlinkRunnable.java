package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Toggles the visibility of {@code currentTimeView} between VISIBLE and
 * INVISIBLE on each run, so that it blinks.
 */
final class PlayIndicatorBlinkRunnable
    implements Runnable
{

    PlayIndicatorBlinkRunnable(Podcast4790 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void run()
    {
        if (podcast.currentTimeView != null)
        {
            // blinkVisible is read and then flipped, so runs alternate VISIBLE and
            // INVISIBLE. INVISIBLE keeps the view's layout space.
            if (podcast.blinkVisible)
            {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else
            {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }

    private final Podcast4790 podcast;
}
