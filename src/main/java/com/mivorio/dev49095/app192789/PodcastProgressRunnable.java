/*
 * Periodic seek bar refresh for the podcast screen. It copies the player's position and formatted
 * time, and reposts itself after one second while playing. Without a seek bar it calls access$3000
 * and does not repost.
 */
package com.mivorio.dev49095.app192789;

final class PodcastProgressRunnable implements Runnable {
    final Podcast4894 owner;

    PodcastProgressRunnable(Podcast4894 podcast) {
        this.owner = podcast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.owner.audioService != null) {
            if (this.owner.seekBar != null) {
                int ms = this.owner.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows 0:00
                // instead of a formatted time.
                if (ms != -1) {
                    this.owner.seekBar.setProgress(ms);
                    this.owner.setTimeText(Podcast4894.formatTime(ms));
                } else {
                    this.owner.seekBar.setProgress(ms);
                    this.owner.setTimeText("0:00");
                }
                if (this.owner.audioService.isPlaying()) {
                    this.owner.seekBar.postDelayed(this.owner.updateRunnable, 1000L);
                }
            } else {
                Podcast4894.access$3000();
            }
        }
    }
}
