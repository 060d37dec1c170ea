/*
 * Applies user drags of the episode seek bar. It seeks the playback service when the service is on
 * this episode's playlist and track, updates the time text, and stores the position in the cache
 * under the current url.
 */
package com.mivorio.dev49095.app192789;

import android.widget.SeekBar;

final class EpisodeSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
  final Podcast4762_Episode episode;

  EpisodeSeekListener2(Podcast4762_Episode episode) {
    this.episode = episode;
  }

  @Override()
  public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    // Calls made by setProgress (fromUser false), such as those from the progress runnable, are
    // ignored and cause no seek; nothing happens without a playback service.
    if ((fromUser) && (this.episode.audioService != null))
    {
      boolean currentTrack = (this.episode.playlist != null) &&
              (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()))
              && (this.episode.audioService.getTrackIndex() == this.episode.currentTrack);
      // The time text and the cached position still update when the service is playing another
      // track; only the seek is skipped.
      if (currentTrack)
        this.episode.audioService.seekTo(progress);
      this.episode.setCurrentTimeText(FormatUtils.formatMillis(progress));

      if (this.episode.audioCacheService != null)
        this.episode.audioCacheService.putInt(this.episode.getCurrentUrl(), progress);
    }
  }

  @Override()
  public final void onStartTrackingTouch(SeekBar bar) {
  }

  @Override()
  public final void onStopTrackingTouch(SeekBar bar) {
  }
}
