/*
 * Refreshes the episode's seek bar and time label from the audio service while it is playing or
 * paused, then posts episode.seekUpdater again after 1000 ms while playing.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeProgressUpdater4 implements Runnable {
    final Podcast4766_Episode episode;

    EpisodeProgressUpdater4(Podcast4766_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null &&
                (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            // Only the service's position for this episode's own playlist and track is shown; a
            // different track leaves the bar untouched.
            boolean useCurrent = this.episode.playlist != null &&
                    this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
            if (useCurrent && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
                useCurrent = true;
            } else {
                useCurrent = false;
            }
            if (useCurrent) {
                int p = this.episode.audioService.getPosition();
                // A position of zero or below is shown as 0:00.
                if (p > 0) {
                    this.episode.seekBar.setProgress(p);
                    this.episode.setCurrentTimeText(FormatUtils.formatMillis(p));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTimeText("0:00");
                }
            }
            // When paused, nothing is re-posted, so the periodic refresh stops until something
            // posts it again.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.seekUpdater, 1000);
            }
        }
    }
}
