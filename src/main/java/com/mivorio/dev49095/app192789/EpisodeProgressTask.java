/*
 * Self-reposting Runnable that keeps the episode seek bar and time text in step with the audio
 * service, posting itself again every second while audio plays.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeProgressTask implements Runnable {

    final Podcast4764_Episode episode;


    EpisodeProgressTask (Podcast4764_Episode episode) {
        this.episode = episode;
    }


    public final void run () {
        if (episode.seekBar != null && episode.audioService != null) {

            boolean playing = episode.audioService.isPlaying ()
                || episode.audioService.isPaused ();

            // A stopped player gets no update and no repost, so the loop ends until
            // progressUpdater is posted again.
            if (playing) {
                boolean currentTrack = episode.playlist != null
                    && episode.playlist.isSamePlaylist (episode.audioService.getPlaylist ())
                    && episode.audioService.getTrackIndex () == episode.currentTrack;

                // Only the track this screen shows is updated; a position of 0 or less displays as
                // 0:00.
                if (currentTrack) {
                    int pos = episode.audioService.getPosition ();

                    if (pos > 0) {
                        episode.seekBar.setProgress (pos);
                        episode.setCurrentTime (FormatUtils.formatMillis (pos));
                    } else {
                        episode.seekBar.setProgress (0);
                        episode.setCurrentTime ("0:00");
                    }
                }

                // A paused player gets this one update but is not reposted.
                if (episode.audioService.isPlaying ()) {
                    episode.seekBar.postDelayed (episode.progressUpdater, 1000L);
                }
            }
        }
    }

}
