package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Each run flips the visibility of the current time view, so repeated posting makes it blink. When
 * the view is null, the flag is left as it is.
 */
final class PodcastBlinkTask implements Runnable
        {
            @Override
            public void run()
            {
                if (podcast.currentTimeView != null)
                {
                    if (podcast.blinkVisible)
                        podcast.currentTimeView.setVisibility(View.VISIBLE);
                    else
                        podcast.currentTimeView.setVisibility(View.INVISIBLE);

                    // blinkVisible holds the blink phase and is toggled on every run in
                    // which the view exists.
                    podcast.blinkVisible = !podcast.blinkVisible;
                }
            }

	PodcastBlinkTask(final Podcast4766 podcast) {
        this.podcast = podcast;
    }

    final Podcast4766 podcast;
}
