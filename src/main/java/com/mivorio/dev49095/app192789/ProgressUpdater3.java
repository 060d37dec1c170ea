/*
 * Syncs an episode screen's seek bar and current-time label with the audio service, but only while
 * playback is playing or paused and the service's playlist and track index match this screen's.
 */
package com.mivorio.dev49095.app192789;

final class ProgressUpdater3 implements Runnable {

	final Podcast4761_Episode episode;

    ProgressUpdater3(Podcast4761_Episode activity) {
        this.episode = activity;
    }

    public final void run() {
        // Before the view or the service is ready, the tick does nothing and schedules no further
        // run.
        if (episode.seekBar != null && episode.audioService != null) {
            boolean active;
            boolean playlistLoaded;
            if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                active = true;
            } else {
                active = false;
            }
            if (active) {
                if (episode.playlist == null || !episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
                    playlistLoaded = false;
                } else {
                    playlistLoaded = true;
                }
                boolean isCurrentTrack;
                if (playlistLoaded && episode.audioService.getTrackIndex() == episode.trackIndex) {
                    isCurrentTrack = true;
                } else {
                    isCurrentTrack = false;
                }
                if (isCurrentTrack) {
                    int position = episode.audioService.getPosition();
                    // A position of zero or below, such as -1, puts the bar at 0 and the label at
                    // 0:00.
                    if (position > 0) {
                        episode.seekBar.setProgress(position);
                        episode.setCurrentTime(FormatUtils.formatMillis(position));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setCurrentTime("0:00");
                    }
                }
                // Paused playback updates once and stops polling; while playing, progressTicker
                // runs again after 1000 ms, even when another track is current.
                if (episode.audioService.isPlaying()) {
                	episode.seekBar.postDelayed(episode.progressTicker, 1000);
                }
            }
        }
    }
}
