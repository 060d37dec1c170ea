package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Toggles the visibility of the {@code currentTimeText} indicator on
 * each run, so that it blinks.
 */
final class IndicatorBlinkRunnable
    implements Runnable
{

    IndicatorBlinkRunnable(Podcast4773_Episode podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void run()
    {
        if (podcast.currentTimeText != null)
        {
            // The flag is read and then flipped, so runs alternate VISIBLE and INVISIBLE.
            // INVISIBLE keeps the view's layout space.
            if (podcast.blinkVisible)
            {
                podcast.currentTimeText.setVisibility(View.VISIBLE);
            } else
            {
                podcast.currentTimeText.setVisibility(View.INVISIBLE);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }

    private final Podcast4773_Episode podcast;
}
