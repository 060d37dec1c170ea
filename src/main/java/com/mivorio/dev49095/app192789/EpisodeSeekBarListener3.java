/*
 * Handles user drags on an episode's seek bar. The player seeks only when it is on this episode's
 * playlist and track, while the time label and the cached position are updated in either case.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class EpisodeSeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Podcast4767_Episode episode;

    EpisodeSeekBarListener3(Podcast4767_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Changes made by code rather than touch are ignored, so setProgress calls from the
        // progress refreshers never seek.
        if (fromTouch && this.episode.audioService != null) {
            boolean useCurrent = this.episode.playlist != null &&
                    this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
            if (useCurrent && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
                useCurrent = true;
            } else {
                useCurrent = false;
            }
            if (useCurrent) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTimeText(FormatUtils.formatMillis(progress));
            if (this.episode.audioCacheService != null) {
                // Stores the dragged position under the current file URL in the cache service.
                this.episode.audioCacheService.putInt(this.episode.getCurrentFileUrl(), progress);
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
