/*
 * Self-reposting task that moves the episode's seek bar and time label to the playback position,
 * posting episode.positionUpdater again one second later while the service is playing.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeProgressUpdater5 implements Runnable
{
    final Podcast4770_Episode episode;

    EpisodeProgressUpdater5(Podcast4770_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public final void run()
    {
        // Without a seek bar or a bound service, or when the service is neither playing nor
        // paused, nothing runs and nothing is reposted, so the loop stops until something posts it
        // again.
        if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
        {
            boolean isCurrentTrack;
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack)
                isCurrentTrack = true;
            else
                isCurrentTrack = false;
            if (isCurrentTrack)
            {
                int position = episode.audioService.getPosition();
                // A position of zero or below shows progress 0 and the label 0:00.
                if (position > 0)
                {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(FormatUtils.formatTime(position));
                } else
                {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            // The repost does not depend on isCurrentTrack, so the loop keeps running while the
            // service plays a different track. A paused service gets one update and the loop ends.
            if (episode.audioService.isPlaying())
                episode.seekBar.postDelayed(episode.positionUpdater, 1000L);
        }
    }
}
