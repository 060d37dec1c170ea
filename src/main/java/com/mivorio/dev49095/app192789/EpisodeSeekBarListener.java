/*
 * Handles user drags on the episode seek bar. It seeks the player only when the player is on this
 * episode's track. Whenever an audio service is bound, it also updates the time text and stores
 * the position for the current uri in the cache service. The touch start and stop callbacks do
 * nothing.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast4763_Episode episode;

    EpisodeSeekBarListener(Podcast4763_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made from code, such as the one-second updater, pass fromUser as false
        // and are ignored here, so they never seek.
        if (fromUser && this.episode.audioService != null) {
            boolean validPlaylist;
            boolean correctTrack;
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                validPlaylist = false;
            } else {
                validPlaylist = true;
            }
            if (!validPlaylist || this.episode.audioService.getTrackIndex() != this.episode.trackIndex) {
                correctTrack = false;
            } else {
                correctTrack = true;
            }
            if (correctTrack) {
                this.episode.audioService.seekTo(progress);
            }
            // Even when another track is playing, the dragged position is shown and saved under
            // this episode's uri.
            this.episode.setCurrentTime(FormatUtils.formatMillis(progress));
            if (this.episode.cacheService != null) {
                this.episode.cacheService.putInt(this.episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
