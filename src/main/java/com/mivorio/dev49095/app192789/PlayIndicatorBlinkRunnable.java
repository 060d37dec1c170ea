package com.mivorio.dev49095.app192789;

/**
 * Toggles the visibility of {@code currentTimeView} between VISIBLE and
 * INVISIBLE on each run, so that it blinks.
 */
final class PlayIndicatorBlinkRunnable
    implements Runnable
{

    PlayIndicatorBlinkRunnable(Podcast4790 podcast4790)
    {
        podcast = podcast4790;
    }

    @Override
    public void run()
    {
        if (podcast.currentTimeView != null)
        {
            // headerInitialized is read and then flipped, so runs alternate VISIBLE (0) and
            // INVISIBLE (4). INVISIBLE keeps the view's layout space.
            if (podcast.headerInitialized)
            {
                podcast.currentTimeView.setVisibility(0);
            } else
            {
                podcast.currentTimeView.setVisibility(4);
            }
            podcast.headerInitialized = !podcast.headerInitialized;
        }
    }

    private final Podcast4790 podcast;
}
