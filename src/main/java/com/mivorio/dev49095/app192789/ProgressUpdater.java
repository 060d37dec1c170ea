package com.mivorio.dev49095.app192789;

/** Updates the progress bar during playback. */
final class ProgressUpdater implements Runnable
{
    final Podcast4760 podcast;

    ProgressUpdater(Podcast4760 podcast)
    {
        this.podcast = podcast;
    }

    public final void run()
    {
        // Without a service, this neither updates nor reschedules.
        if (podcast.audioService != null)
        {
            if (podcast.progressBar != null)
            {
                int position = podcast.audioService.getPosition();
                // A position of -1 means no position, and the clock then shows 0:00.
                if (position != -1)
                {
                    podcast.progressBar.setProgress(position);
                    Podcast4760.access$5400(podcast, Podcast4760.access$2800(position));
                }
                else
                {
                    podcast.progressBar.setProgress(position);
                    Podcast4760.access$5400(podcast, "0:00");
                }
                // Reposts only while playing, so pausing ends the one-second updates.
                if (podcast.audioService.isPlaying())
                {
                    podcast.progressBar.postDelayed(podcast.progressRunnable, 1000L);
                }
            }
            else
            {
                Podcast4760.access$3000();
            }
        }
    }
}
