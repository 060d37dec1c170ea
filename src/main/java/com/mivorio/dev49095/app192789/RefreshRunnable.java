/*
 * Copies the audio service's playback position to the seek bar and the current-time text. While
 * playback continues, it reposts refreshRunnable on the seek bar every 1000 ms.
 */
package com.mivorio.dev49095.app192789;

final class RefreshRunnable implements Runnable {

  final Podcast4756 podcast;

  RefreshRunnable(Podcast4756 podcast) {
    this.podcast = podcast;
  }

  @Override
  public final void run() {
    if (podcast.audioService != null) {
      if (podcast.progressSeekBar != null) {
        int position = podcast.audioService.getPosition();
        if (position != -1) {
          podcast.progressSeekBar.setProgress(position);
          final String timeText = FormatUtils.formatMillis(position);
          podcast.setCurrentTimeText(timeText);
        }
        else {
          // A position of -1 shows 0:00 as text, while the bar itself still receives -1.
          final String timeText = "0:00";
          podcast.progressSeekBar.setProgress(position);
          podcast.setCurrentTimeText(timeText);
        }
        // Once the service stops playing, nothing is reposted and the one-second loop ends.
        if (podcast.audioService.isPlaying()) {
          podcast.progressSeekBar.postDelayed(podcast.refreshRunnable, 1000L);
        }
      }
      else {
        Podcast4756.getSelectedIndex();
      }
    }
  }
}
