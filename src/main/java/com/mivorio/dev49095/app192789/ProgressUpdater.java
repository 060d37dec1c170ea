/*
 * Copies the audio service's position into the list activity's seek bar and time text, then
 * reposts progressRunnable on the seek bar one second later while playback continues, so the loop
 * ends once playback stops.
 */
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
        if (podcast.audioService != null)
        {
            if (podcast.seekBar != null)
            {
                int position = podcast.audioService.getPosition();
                // -1 is treated as no position: the bar still receives -1 but the text shows 0:00.
                if (position != -1)
                {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText(FormatUtils.formatMillis(position));
                }
                else
                {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText("0:00");
                }
                if (podcast.audioService.isPlaying())
                {
                    podcast.seekBar.postDelayed(podcast.progressRunnable, 1000L);
                }
            }
            else
            {
                // Without a seek bar nothing is scheduled, so the updates stop here.
                Podcast4760.access$3000();
            }
        }
    }
}
