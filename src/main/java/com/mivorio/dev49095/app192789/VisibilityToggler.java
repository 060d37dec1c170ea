/*
 * Runnable that flips Podcast4772's currentTimeView between visible and invisible on each run, so
 * repeated posts make the time blink.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class VisibilityToggler implements Runnable
{
    final Podcast4772 podcast;

    VisibilityToggler(Podcast4772 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        if(podcast.currentTimeView != null)
        {
            // INVISIBLE keeps the view's layout space.
            if(podcast.blinkVisible)
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            else
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag is flipped after use: a run with blinkVisible true shows the view and
            // leaves the next run to hide it.
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
