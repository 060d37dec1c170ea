/*
 * Updates the episode's seek bar and time label while the player is playing or paused. The
 * position is copied only when the player is on this screen's playlist and track. The runnable
 * posts itself again after one second for as long as the player keeps playing.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeProgressRunnable implements Runnable {
    final Podcast4768_Episode episode;

    EpisodeProgressRunnable(Podcast4768_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        boolean flag = false;
        if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            boolean flag1 = false;
            if (episode.playlist != null) {
                boolean flag2 = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                flag1 = false;
                if (flag2) {
                    flag1 = true;
                }
            }
            if (flag1 && episode.audioService.getTrackIndex() == episode.trackIndex) {
                flag = true;
            }
            if (flag) {
                int i = episode.audioService.getPosition();
                // A zero or negative position shows as 0:00, with the bar at the start.
                if (i > 0) {
                    episode.seekBar.setProgress(i);
                    episode.setCurrentTime(FormatUtils.formatMillis(i));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // It reschedules even when the player is on a different track, so the loop ends only
            // when playback stops or pauses.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
            }
        }
    }
}
