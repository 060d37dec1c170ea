/*
 * Runnable that copies the audio position into the episode's seek bar and time text, posting
 * itself again every second while playback continues.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeProgressUpdater7 implements Runnable
{
    final Podcast4772_Episode episode;

    EpisodeProgressUpdater7(Podcast4772_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void run()
    {
        // Stops when there is no seek bar or service, or when the service is neither playing nor
        // paused; a paused service gets one update and no repost.
        if(episode.seekBar == null || episode.audioService == null || !episode.audioService.isPlaying() && !episode.audioService.isPaused())
            return;
        boolean sameTrack = false;
        if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                && episode.audioService.getTrackIndex() == episode.currentTrack)
            sameTrack = true;
        // The position is shown only when the service plays this episode's playlist at its current
        // track.
        if(sameTrack)
        {
            int i = episode.audioService.getPosition();
            // A position of 0 or less shows 0 and 0:00.
            if(i > 0)
            {
                episode.seekBar.setProgress(i);
                episode.setCurrentTime(FormatUtils.formatMillis(i));
            } else
            {
                episode.seekBar.setProgress(0);
                episode.setCurrentTime("0:00");
            }
        }
        // The repost uses episode.progressUpdater and happens only while playing, so pausing ends
        // the loop.
        if(episode.audioService.isPlaying())
            episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
    }
}
