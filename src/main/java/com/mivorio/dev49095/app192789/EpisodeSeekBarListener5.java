/*
 * Applies user drags of the episode seek bar: seeks the player if it is on this track, updates the
 * time label, and stores the position for the current URI in the cache service.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class EpisodeSeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
EpisodeSeekBarListener5(Podcast4771_Episode episode) {
this.episode = episode;
}
final Podcast4771_Episode episode;
public final void onProgressChanged(SeekBar seekBar, int i, boolean flag) {
// Calls to setProgress from code arrive with fromUser false and are ignored.
if(flag && episode.audioService != null) {
boolean flag1;
if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) flag1 = true;
else flag1 = false;
if(flag1 && episode.audioService.getTrackIndex() == episode.trackIndex) episode.audioService.seekTo(i);
episode.setCurrentTime(FormatUtils.formatMillis(i));
if(episode.cacheService != null) episode.cacheService.putInt(episode.getCurrentUri(), i);
}
}

public final void onStartTrackingTouch(SeekBar seekBar) {}

public final void onStopTrackingTouch(SeekBar seekBar) {}
}
