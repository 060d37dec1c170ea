/*
 * Updates the playlist screen's seek bar and time text from the playback position, and reposts
 * itself every second while audio plays.
 */
package com.mivorio.dev49095.app192789;

final class PlaylistProgressRunnable implements Runnable
{
  final Podcast4763 podcast;

  PlaylistProgressRunnable(Podcast4763 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void run()
  {
    if(this.podcast.audioService != null) {
      if(this.podcast.seekBar != null)
      {
        int currentTime = this.podcast.audioService.getPosition();
        // A position of -1 shows "0:00" as the time text; the bar is given -1 as its progress.
        if(currentTime != -1)
        {
          this.podcast.seekBar.setProgress(currentTime);
          Podcast4763.setCurrentTimeText(this.podcast, Podcast4763.formatTime(currentTime));
        } else {
          this.podcast.seekBar.setProgress(currentTime);
          Podcast4763.setCurrentTimeText(this.podcast, "0:00");
        }

        if(this.podcast.audioService.isPlaying())
        {
          // Reposts through positionUpdater after 1000 ms only while playing, so pausing or
          // stopping ends the loop until it is posted again.
          this.podcast.seekBar.postDelayed(this.podcast.positionUpdater, 1000L);
        }
      } else {
        // Without a seek bar, the playback UI is refreshed instead of the position.
        Podcast4763.refreshPlaybackUi();
      }
    }
  }
}
