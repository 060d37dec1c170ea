/*
 * Poll step for the podcast list. Each run copies the service position into progressBar and the
 * current-time text, then reposts progressUpdater on the bar after 1000 ms while the service is
 * playing. The loop therefore stops by itself once playback stops, and nothing is done when there
 * is no audio service.
 */
package com.mivorio.dev49095.app192789;

/**
 * Updates the progress bar and time text from the playback position and
 * re-posts itself every second while playing.
 */
final class ProgressPollRunnable
    implements Runnable
{

    ProgressPollRunnable(Podcast4790 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void run()
    {
        if (podcast.audioService != null)
        {
            if (podcast.progressBar != null)
            {
                int progress = podcast.audioService.getPosition();
                // A position of -1 is shown as 0:00 in the text, while the bar is still given -1.
                if (progress != -1)
                {
                    podcast.progressBar.setProgress(progress);
                    Podcast4790.setCurrentTimeText(podcast, Podcast4790.formatTime(progress));
                } else
                {
                    podcast.progressBar.setProgress(progress);
                    Podcast4790.setCurrentTimeText(podcast, "0:00");
                }
                if (podcast.audioService.isPlaying())
                {
                    // Reposts whatever progressUpdater holds, not this instance.
                    podcast.progressBar.postDelayed(podcast.progressUpdater, 1000L);
                }
            } else
            {
                Podcast4790.access$3000();
            }
        }
    }


    private final Podcast4790 podcast;
}
