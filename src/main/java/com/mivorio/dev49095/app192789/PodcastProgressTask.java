/*
 * Self-reposting Runnable that updates the podcast position bar and elapsed-time text from the
 * audio service once a second while audio plays.
 */
package com.mivorio.dev49095.app192789;

final class PodcastProgressTask implements Runnable {

    final Podcast4765 podcast;


    PodcastProgressTask (Podcast4765 podcast) {
        this.podcast = podcast;
    }


    public final void run () {
        if (podcast.audioService != null) {
            if (podcast.positionBar != null) {
                int pos = podcast.audioService.getPosition ();

                // A position of -1 shows 0:00 as the elapsed text instead of a formatted time.
                if (pos != -1) {
                    podcast.positionBar.setProgress (pos);
                    Podcast4765.setElapsedText (podcast, Podcast4765.formatTime (pos));
                } else {
                    podcast.positionBar.setProgress (pos);
                    Podcast4765.setElapsedText (podcast, "0:00");
                }

                // Paused or stopped playback gets this one refresh, then the loop stops until
                // progressUpdater is posted again.
                if (podcast.audioService.isPlaying ()) {
                    podcast.positionBar.postDelayed (podcast.progressUpdater, 1000L);
                }
            } else {
                // With no position bar, nothing is rescheduled; the refresh is only logged.
                Podcast4765.logPlaybackStateRefreshed ();
            }
        }
    }

}
