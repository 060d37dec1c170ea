/*
 * Runnable that puts the Podcast4773 audio position on the seek bar and time text, reposting
 * podcast.updateRunnable each second while playing.
 */
package com.mivorio.dev49095.app192789;

final class StreamProgressUpdater implements Runnable
{
    final Podcast4773 podcast;

    StreamProgressUpdater(Podcast4773 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        if(podcast.audioService != null)
            if(podcast.seekBar != null)
            {
                int i = podcast.audioService.getPosition();
                // -1 means no position: 0:00 is shown while the bar still gets -1.
                if(i != -1)
                {
                    podcast.seekBar.setProgress(i);
                    Podcast4773.setCurrentTimeText(podcast, FormatUtils.formatMillis(i));
                } else
                {
                    podcast.seekBar.setProgress(i);
                    Podcast4773.setCurrentTimeText(podcast, "0:00");
                }
                if(podcast.audioService.isPlaying())
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
            } else
            {
                // Without a seek bar, it calls Podcast4773.access$3000() and stops reposting.
                Podcast4773.access$3000();
            }
    }
}
