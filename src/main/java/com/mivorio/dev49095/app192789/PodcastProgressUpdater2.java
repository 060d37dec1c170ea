/*
 * Refreshes the Podcast4766 seek bar and time text from the audio service, re-posting
 * refreshRunnable every second while playing.
 */
package com.mivorio.dev49095.app192789;

final class PodcastProgressUpdater2
                implements Runnable
        {
            @Override
            public void run()
            {
                if (podcast.audioService != null)
                {
                    if (podcast.seekBar != null)
                    {
                        int position = podcast.audioService.getPosition();
                        // A position of -1 is handled apart: the bar is still set to that value,
                        // but the text shows 0:00. Any other value, including 0, goes through
                        // formatTime.
                        if (position != -1)
                        {
                            podcast.seekBar.setProgress(position);
                            podcast.setCurrentTimeText(Podcast4766.formatTime(position));
                        }
                        else
                        {
                            podcast.seekBar.setProgress(position);
                            podcast.setCurrentTimeText("0:00");
                        }

                        // Re-posts refreshRunnable rather than this instance, so the loop
                        // continues only through that field.
                        if (podcast.audioService.isPlaying())
                            podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
                    }
                    else
                    {
                        // Without a seek bar nothing is re-posted, so refreshing stops until the
                        // runnable is posted again.
                        Podcast4766.logPlaybackStateRefreshed();
                    }
                }
            }

	PodcastProgressUpdater2(final Podcast4766 podcast) {
        this.podcast = podcast;
    }

    final Podcast4766 podcast;
}
