/*
 * Updates the Podcast4770 seek bar and time label from the playback position. While the service is
 * playing, it posts podcast.progressUpdater again one second later.
 */
package com.mivorio.dev49095.app192789;

final class PodcastProgressUpdater4
    implements Runnable
{
    final Podcast4770 podcast;

    PodcastProgressUpdater4(Podcast4770 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        if (podcast.audioService != null)
            if (podcast.seekBar != null)
            {
                int position = podcast.audioService.getPosition();
                // -1 is the only value treated as no position: the label reads 0:00 while the bar
                // still receives -1.
                if (position != -1)
                {
                    podcast.seekBar.setProgress(position);
                    podcast.setTimeText(FormatUtils.formatMillis(position));
                } else
                {
                    podcast.seekBar.setProgress(position);
                    podcast.setTimeText("0:00");
                }
                // A paused or stopped service gets this one update, and the loop ends.
                if (podcast.audioService.isPlaying())
                    podcast.seekBar.postDelayed(podcast.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar, it calls access$3000 instead and does not repost.
                Podcast4770.access$3000();
            }
    }
}
