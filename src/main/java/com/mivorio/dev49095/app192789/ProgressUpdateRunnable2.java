/*
 * Updates the podcast's seek bar and time label from the player position, and posts itself again
 * after one second while the player is playing.
 */
package com.mivorio.dev49095.app192789;

final class ProgressUpdateRunnable2 implements Runnable {
    final Podcast4768 podcast;

    ProgressUpdateRunnable2(Podcast4768 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int i = podcast.audioService.getPosition();
                // For a position of -1 the bar is still set to -1, but the label shows 0:00
                // instead of a formatted time.
                if (i != -1) {
                    podcast.seekBar.setProgress(i);
                    podcast.showCurrentTime(Podcast4768.formatTime(i));
                } else {
                    podcast.seekBar.setProgress(i);
                    podcast.showCurrentTime("0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
                }
            } else {
                // With no seek bar, it only logs and does not reschedule.
                Podcast4768.logPlaybackStateRefreshed();
            }
        }
    }
}
