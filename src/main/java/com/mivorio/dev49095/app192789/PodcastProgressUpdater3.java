/*
 * Copies the audio service's position into the podcast progress bar and time text, and posts
 * podcast.progressUpdater again every 1000 ms while playing; with no bar, it calls
 * refreshPlaybackState instead.
 */
package com.mivorio.dev49095.app192789;

final class PodcastProgressUpdater3 implements Runnable {
    final Podcast4767 podcast;

    PodcastProgressUpdater3(Podcast4767 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.progressBar != null) {
                int p = this.podcast.audioService.getPosition();
                // A position of -1 still reaches setProgress, but the label reads 0:00.
                if (p != -1) {
                    this.podcast.progressBar.setProgress(p);
                    this.podcast.setTimeText(Podcast4767.formatTime(p));
                }
                else {
                    this.podcast.progressBar.setProgress(p);
                    this.podcast.setTimeText("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.progressBar.postDelayed(this.podcast.progressUpdater, 1000);
                }
            }
            else {
                Podcast4767.refreshPlaybackState();
            }
        }
    }
}
