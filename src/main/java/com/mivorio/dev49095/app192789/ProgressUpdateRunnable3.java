/*
 * Poll step for the episode screen, active while the service is playing or paused. It copies the
 * service position into seekBar and the time text only when the service's playlist and track index
 * match this screen's. It reposts progressRunnable after 1000 ms only while playing, so a pause
 * shows one last position and then ends the loop.
 */
package com.mivorio.dev49095.app192789;

/**
 * Updates the seek bar and time text from the playback position and
 * re-posts itself every second while playing.
 */
final class ProgressUpdateRunnable3
    implements Runnable
{

    ProgressUpdateRunnable3(Podcast4773_Episode podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void run()
    {
        if (podcast.seekBar != null && podcast.audioService != null && (podcast.audioService.isPlaying() || podcast.audioService.isPaused()))
        {
            // localTrack needs both the same playlist and the same track index. Without both, the
            // bar is left alone but the loop still continues.
            boolean localPlaylist = podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            boolean localTrack = localPlaylist && podcast.audioService.getTrackIndex() == podcast.trackIndex;
            if (localTrack)
            {
                int position = podcast.audioService.getPosition();
                // A zero or negative position, such as -1, is shown as 0 and 0:00.
                if (position > 0)
                {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText(FormatUtils.formatMillis(position));
                } else
                {
                    podcast.seekBar.setProgress(0);
                    podcast.setCurrentTimeText("0:00");
                }
            }
            if (podcast.audioService.isPlaying())
            {
                podcast.seekBar.postDelayed(podcast.progressRunnable, 1000L);
            }
        }
    }

    private final Podcast4773_Episode podcast;
}
