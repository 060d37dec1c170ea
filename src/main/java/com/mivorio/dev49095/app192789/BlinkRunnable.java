/*
 * Toggles the list activity's current-time view between visible and invisible on each run,
 * flipping the shared blinkVisible flag after applying it, so repeated runs alternate; a null view
 * leaves the flag alone.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

/** Blinks the timer text. */
final class BlinkRunnable implements Runnable
{
    final Podcast4760 podcast;

    BlinkRunnable(Podcast4760 podcast)
    {
        this.podcast = podcast;
    }

    public final void run()
    {
        if (podcast.currentTimeView != null)
        {
            if (podcast.blinkVisible)
            {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
