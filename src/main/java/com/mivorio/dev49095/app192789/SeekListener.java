/*
 * Handles user drags on an episode's seek bar. It seeks the audio service when appropriate,
 * updates the episode's progress text and passes the new position to the episode's seek listener.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {

  final Podcast4756_Episode episode;

  SeekListener(Podcast4756_Episode ce) { episode = ce; }

  public final void onStartTrackingTouch(SeekBar seekBar) {}

  public final void onStopTrackingTouch(SeekBar seekBar) {}

  // The service only seeks when this episode is the track it is playing.
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Changes with fromUser false, such as calls to setProgress, are ignored, as are all changes
    // while audioService is null.
    if (fromUser && episode.audioService != null) {
      final boolean isInService = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
      final boolean isCorrectTrack = isInService && episode.audioService.getTrackIndex() == episode.episodeIndex;

      if (isCorrectTrack) {
        episode.audioService.seekTo(progress);
      }

      // The text and the listener are updated even when no seek happened, so a track that is not
      // playing still shows the dragged position.
      episode.setProgressText(FormatUtils.formatMillis(progress));

      if (episode.seekListener != null) {
        episode.seekListener.onSeek(episode.getItem(), progress);
      }
    }
  }
}
