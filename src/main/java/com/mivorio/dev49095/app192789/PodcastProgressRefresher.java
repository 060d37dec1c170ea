/*
 * Updates the podcast seek bar and current-time text from the audio service's position. It reposts
 * itself every 1000 ms while the service is playing.
 */
package com.mivorio.dev49095.app192789;

final class PodcastProgressRefresher implements Runnable {
    final Podcast4764 podcast;

    PodcastProgressRefresher(Podcast4764 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text shows 0:00; any
                // other value is formatted by formatTime.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    Podcast4764.setCurrentTimeText(this.podcast, Podcast4764.formatTime(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    Podcast4764.setCurrentTimeText(this.podcast, "0:00");
                }
                // Only a playing service reposts, and a paused or stopped one ends the loop.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.progressUpdater, 1000);
                    return;
                }
                return;
            }
            Podcast4764.access$3000();
        }
    }
}
