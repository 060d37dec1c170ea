/*
 * Updates the list screen's progress: it moves the seek bar to the service position and shows it
 * as text. It reposts updateRunnable one second later while playing, so the loop ends on its own
 * when playback stops.
 */
package com.mivorio.dev49095.app192789;

final class ProgressRunnable implements Runnable {
	
    final Podcast4762 podcast;
    
    ProgressRunnable(Podcast4762 activity) {
        this.podcast = activity;
    }

    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
            	int position = podcast.audioService.getPosition();
                // A position of -1 still goes to the bar, but the label shows 0:00 instead of a
                // formatted time.
                if (position != -1) {
                	podcast.seekBar.setProgress(position);
                	Podcast4762.setCurrentTime(podcast, Podcast4762.formatTime(position));
                } else {
                	podcast.seekBar.setProgress(position);
                	Podcast4762.setCurrentTime(podcast, "0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            } else {
            	// Without a seek bar the playlist view is refreshed and no repost happens.
            	Podcast4762.refreshPlaylistView();
            }
        }
    }
}
