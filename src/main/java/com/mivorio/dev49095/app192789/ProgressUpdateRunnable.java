/*
 * Refreshes the episode seek bar and time text from the playback position, but only while the
 * service is playing or paused, and reposts itself every second while playing.
 */
package com.mivorio.dev49095.app192789;

final class ProgressUpdateRunnable implements Runnable {
    final Podcast4762_Episode episode;

    ProgressUpdateRunnable(Podcast4762_Episode episode) {
        this.episode = episode;
    }

    public final void run() {
        if ((this.episode.seekBar != null) && (this.episode.audioService != null) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused()))) {
            // The position is shown only when the service is on this episode's playlist and track;
            // otherwise the bar is left as it is, but the loop still continues while playing.
            boolean currentTrack = (this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getTrackIndex() == this.episode.currentTrack);
            if (currentTrack) {
                int currentTime = this.episode.audioService.getPosition();
                // A zero or negative position shows 0 and "0:00".
                if (currentTime > 0) {
                    this.episode.seekBar.setProgress(currentTime);
                    this.episode.setCurrentTimeText(FormatUtils.formatMillis(currentTime));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTimeText("0:00");
                }
            }

            // Reposts only while playing, so a paused service gets one update and the loop stops.
            if (this.episode.audioService.isPlaying())
                this.episode.seekBar.postDelayed(this.episode.positionUpdater, 1000L);
        }
    }
}
