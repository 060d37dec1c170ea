/*
 * Runnable that copies the audio service position into the podcast's progress bar and time text,
 * reposting itself every second while playing.
 */
package com.mivorio.dev49095.app192789;

final class PodcastProgressUpdater implements Runnable {
  final Podcast4761 podcast;

  PodcastProgressUpdater(Podcast4761 podcast) {
	this.podcast = podcast;
  }

  public final void run() {
	if (this.podcast.audioService == null)
	  return;
	if (this.podcast.progressBar != null) {
	  int progress = this.podcast.audioService.getPosition();
	  // A position of -1 is still passed to setProgress, which a ProgressBar clamps to 0, and the
	  // text shows "0:00".
	  if (progress != -1) {
		this.podcast.progressBar.setProgress(progress);
		this.podcast.setCurrentTimeText(FormatUtils.formatMillis(progress));
	  } else {
		this.podcast.progressBar.setProgress(progress);
		this.podcast.setCurrentTimeText("0:00");
	  }
	  // A paused or stopped service is drawn once and the loop ends.
	  if (this.podcast.audioService.isPlaying())
		this.podcast.progressBar.postDelayed(this.podcast.progressUpdater, 1000L);
	} else {
	  // Without a progress bar, nothing is rescheduled.
	  Podcast4761.getSelectedIndex();
	}
  }
}
