/*
 * Turns the user's seek-bar drags on the episode screen into player seeks and saved positions.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Podcast4768_Episode episode;

    SeekBarListener2(Podcast4768_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean flag) {
        // Only changes made by the user count; setProgress calls from the code pass false and are
        // ignored.
        if (flag && episode.audioService != null) {
            boolean flag1;
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex) {
                flag1 = true;
            } else {
                flag1 = false;
            }
            // The player seeks only when it is on this screen's playlist and track; otherwise only
            // the label and the saved value change.
            if (flag1) {
                episode.audioService.seekTo(i);
            }
            episode.setCurrentTime(FormatUtils.formatMillis(i));
            if (episode.audioCacheService != null) {
                // The position is stored under the current URL even when the track is not playing,
                // so a later progress load from the cache starts there.
                episode.audioCacheService.putInt(episode.getCurrentUrl(), i);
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
