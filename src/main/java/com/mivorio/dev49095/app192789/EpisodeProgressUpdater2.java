/*
 * Refreshes the episode seek bar and time text while the audio service is playing this episode's
 * track. It reposts itself through the seek bar every 1000 ms, so the loop lasts only while
 * playback continues.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeProgressUpdater2 implements Runnable {
    final Podcast4763_Episode episode;

    EpisodeProgressUpdater2(Podcast4763_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Nothing runs, and the loop stops, unless a seek bar and a service exist and the service
        // is playing or paused.
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean validPlaylist;
            boolean correctTrack;
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                validPlaylist = false;
            } else {
                validPlaylist = true;
            }
            // Progress is written only when the service holds the same playlist and the same track
            // index, so another track's position never reaches this bar.
            if (!validPlaylist || this.episode.audioService.getTrackIndex() != this.episode.trackIndex) {
                correctTrack = false;
            } else {
                correctTrack = true;
            }
            if (correctTrack) {
                int position = this.episode.audioService.getPosition();
                // Zero and negative positions are shown as 0 and 0:00.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(FormatUtils.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            // Only playing reposts. A paused player gets one update, and the loop ends until
            // progressUpdater is posted again.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000);
            }
        }
    }
}
