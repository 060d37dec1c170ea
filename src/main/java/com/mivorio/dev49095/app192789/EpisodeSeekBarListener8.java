/*
 * Applies user drags on the episode seek bar. It seeks the player only when the player is on this
 * track, updates the time label, and stores the dragged position in the audio cache under the
 * current file.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class EpisodeSeekBarListener8 implements SeekBar.OnSeekBarChangeListener {
    final Podcast4792_Episode owner;

    EpisodeSeekBarListener8(Podcast4792_Episode episode) {
        this.owner = episode;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean seekBarControlsPlaying = true;
        // Progress changes made in code, such as setProgress calls from the periodic updater,
        // arrive with fromUser false and are ignored here. Nothing happens without a bound player.
        if (fromUser && this.owner.audioService != null) {
            if (this.owner.playlist == null || !this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist()) || this.owner.audioService.getTrackIndex() != this.owner.trackIndex) {
                seekBarControlsPlaying = false;
            }
            if (seekBarControlsPlaying) {
                this.owner.audioService.seekTo(progress);
            }
            // The label and the cached position follow the drag even when the player is on another
            // track.
            this.owner.setCurrentTimeText(FormatUtils.formatMillis(progress));
            if (this.owner.audioCache != null) {
                this.owner.audioCache.putInt(this.owner.getCurrentFile(), progress);
            }
        }
    }
}
