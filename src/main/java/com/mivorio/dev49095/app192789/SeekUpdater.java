package com.mivorio.dev49095.app192789;

/** Updates the seek bar and clock during playback. */
final class SeekUpdater implements Runnable
{
    final Podcast4756_Episode episode;

    SeekUpdater(Podcast4756_Episode episode)
    {
        this.episode = episode;
    }

    public final void run()
    {
        // Nothing is updated or rescheduled once the bar or service is missing, or playback is
        // neither playing nor paused.
        if (episode.progressBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
        {
            // Only update status if we are playing the same item.
            boolean isPlaying = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex;
            // If another track is playing, its position would show on this episode's bar, so the
            // update is skipped.
            if (isPlaying)
            {
                // Get the current playback position.
                int current = episode.audioService.getPosition();

                // If we got a position, use it.
                if (current > 0)
                {
                    episode.progressBar.setProgress(current);
                    episode.setCurrentTime(FormatUtils.formatMillis(current));
                }
                // Otherwise reset the seek bar and clock.
                else
                {
                    // A zero or negative position resets the bar and the clock to 0:00.
                    episode.progressBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }

            // If we are playing, schedule next run in one second.
            if (episode.audioService.isPlaying())
            {
                // Paused playback gets this one update with no repost. While playing, the bar
                // ticks once per second.
                episode.progressBar.postDelayed(episode.progressRunnable, 1000L);
            }
        }
    }
}
