/*
 * Runnable that copies the Podcast4772 audio position into the seek bar and time text, reposting
 * podcast.updateRunnable each second while playing.
 */
package com.mivorio.dev49095.app192789;

final class PlaybackProgressUpdater implements Runnable
{
    final Podcast4772 podcast;

    PlaybackProgressUpdater(Podcast4772 podcast)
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
                // -1 marks no position: the time shows 0:00 while the seek bar still gets -1.
                if(i != -1)
                {
                    podcast.seekBar.setProgress(i);
                    podcast.setCurrentTime(FormatUtils.formatMillis(i));
                } else
                {
                    podcast.seekBar.setProgress(i);
                    podcast.setCurrentTime("0:00");
                }
                if(podcast.audioService.isPlaying())
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
            } else
            {
                // Without a seek bar, it calls Podcast4772.onServiceReady() and does not repost.
                Podcast4772.onServiceReady();
            }
    }
}
