/*
 * Refreshes the episode's seek bar and elapsed-time text from the audio service and reschedules
 * itself every second while playing. The bar is touched only when the service is on this episode's
 * playlist and track. Rescheduling stops once playback is paused or stopped, so something else
 * must post it again to resume.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeProgressUpdater3 implements Runnable
        {
            @Override
            public void run()
            {
                // Without a seek bar or a service the runnable ends and does not re-post.
                if (episode.seekBar != null && episode.audioService != null)
                {
                    if (episode.audioService.isPlaying() || episode.audioService.isPaused())
                    {
                        boolean isCurrentTrack = episode.playlist != null &&
                                episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                                episode.audioService.getTrackIndex() == episode.currentTrack;

                        if (isCurrentTrack)
                        {
                            int position = episode.audioService.getPosition();
                            // Any position of zero or less is shown as 0 and 0:00 rather than as a
                            // negative time.
                            if (position > 0)
                            {
                                episode.seekBar.setProgress(position);
                                episode.setCurrentTimeText(FormatUtils.formatMillis(position));
                            }
                            else
                            {
                                episode.seekBar.setProgress(0);
                                episode.setCurrentTimeText("0:00");
                            }
                        }

                        // Re-posts episode.progressRunnable rather than this instance, even when
                        // the service is on another track. The loop continues only through
                        // whatever that field holds.
                        if (episode.audioService.isPlaying())
                            episode.seekBar.postDelayed(episode.progressRunnable, 1000);
                    }
                }
            }

	EpisodeProgressUpdater3(final Podcast4765_Episode episode) {
        this.episode = episode;
    }

    final Podcast4765_Episode episode;
}
