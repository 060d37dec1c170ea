/*
 * Handles user drags on the episode seek bar. Each change shows the new time and stores the
 * position in the cache under the current file URL. It seeks playback only when the service is on
 * this playlist at this episode's index.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Podcast4761_Episode episode;

    EpisodeSeekListener(Podcast4761_Episode activity) {
        this.episode = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not made by the user are ignored, and with no playback service bound even the
        // cache is not written.
        if (fromUser && episode.audioService != null) {
            boolean playlistIsLoaded;
            boolean positionMatches;
            if (episode.playlist == null || !episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
                playlistIsLoaded = false;
            } else {
                playlistIsLoaded = true;
            }
            // Example: service on the same playlist at index 4 while this episode is index 2, so
            // there is no seek, but time and cache still update.
            if (playlistIsLoaded && episode.audioService.getTrackIndex() == episode.trackIndex) {
                positionMatches = true;
            } else {
                positionMatches = false;
            }
            if (positionMatches) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(FormatUtils.formatMillis(progress));
            if (episode.audioCacheService != null) {
                // Storing under the file URL keeps the chosen position for this episode even when
                // another track is playing.
                episode.audioCacheService.putInt(episode.getCurrentFileUrl(), progress);
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
