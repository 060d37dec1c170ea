/*
 * Periodic seek bar update for the episode screen. While the player is playing or paused, it
 * copies the player's position into the seek bar and the time label. It reposts itself after one
 * second only while playing, so the updates stop on pause.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeProgressRunnable2 implements Runnable {
    final Podcast4792_Episode owner;

    EpisodeProgressRunnable2(Podcast4792_Episode episode) {
        this.owner = episode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean seekBarControlsPlaying = true;
        if (this.owner.seekBar != null && this.owner.audioService != null && (this.owner.audioService.isPlaying() || this.owner.audioService.isPaused())) {
            // The bar follows the player only when the player holds this same playlist at this
            // track index; otherwise the shown position is left untouched.
            if (this.owner.playlist == null || !this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist()) || this.owner.audioService.getTrackIndex() != this.owner.trackIndex) {
                seekBarControlsPlaying = false;
            }
            if (seekBarControlsPlaying) {
                int position = this.owner.audioService.getPosition();
                // A position of 0 or below, for example -1, shows as 0:00 with the bar at 0.
                if (position > 0) {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTimeText(FormatUtils.formatMillis(position));
                } else {
                    this.owner.seekBar.setProgress(0);
                    this.owner.setCurrentTimeText("0:00");
                }
            }
            if (this.owner.audioService.isPlaying()) {
                this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000L);
            }
        }
    }
}
