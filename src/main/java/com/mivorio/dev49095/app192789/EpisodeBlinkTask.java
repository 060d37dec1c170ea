package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Each run flips the visibility of the current time text, so posting it repeatedly makes the text
 * blink. When the view is null, the flag is left as it is.
 */
final class EpisodeBlinkTask implements Runnable
        {
            @Override
            public void run()
            {
                if (episode.timeCurrentText != null)
                {
                    if (episode.blinkVisible)
                        episode.timeCurrentText.setVisibility(View.VISIBLE);
                    else
                        episode.timeCurrentText.setVisibility(View.INVISIBLE);

                    // blinkVisible serves as the blink phase flag. It is toggled on every run in
                    // which the view exists.
                    episode.blinkVisible = !episode.blinkVisible;
                }
            }

	EpisodeBlinkTask(final Podcast4765_Episode episode) {
        this.episode = episode;
    }

    final Podcast4765_Episode episode;
}
