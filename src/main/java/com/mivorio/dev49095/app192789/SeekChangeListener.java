/*
 * Does the same for the Podcast4894 episode screen. A user drag seeks only when
 * isCurrentTrackActive, then updates the shown time and the cached position for the current path.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
SeekChangeListener(Podcast4894_Episode episode) {
this.episode = episode;
}
final Podcast4894_Episode episode;
public final void onProgressChanged(SeekBar seekBar, int i, boolean flag) {
if(flag && episode.audioService != null) {
// Without this check, a drag would seek whatever track the service is playing.
if(episode.isCurrentTrackActive()) episode.audioService.seekTo(i);
episode.setCurrentTime(FormatUtils.formatMillis(i));
if(episode.cacheService != null) episode.cacheService.putInt(episode.getCurrentPath(), i);
}
}

public final void onStartTrackingTouch(SeekBar seekBar) {}

public final void onStopTrackingTouch(SeekBar seekBar) {}
}
