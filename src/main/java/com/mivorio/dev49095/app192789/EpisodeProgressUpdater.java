/*
 * Self-reposting Runnable that copies the audio service position onto the episode's seek bar and
 * time text about once a second.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeProgressUpdater implements Runnable {
  final Podcast4760_Episode episode;

  EpisodeProgressUpdater(Podcast4760_Episode episode) {
	this.episode = episode;
  }

  public final void run() {
	if (this.episode.seekBar == null)
	  return;
	if (this.episode.audioService == null)
	  return;
	// Ends without reposting when there is no seek bar or service, or the service is neither
	// playing nor paused.
	if ((!this.episode.audioService.isPlaying()) && (!this.episode.audioService.isPaused()))
	  return;

	boolean needsUpdate = false;
	// Moves the seek bar only when the service holds this episode's playlist at the same
	// trackIndex, so another track's position is never drawn here.
	if (this.episode.playlist != null) {
	  Playlist localPlaylist = this.episode.audioService.getPlaylist();
	  if (this.episode.playlist.isSamePlaylist(localPlaylist)) {
		if (this.episode.audioService.getTrackIndex() == this.episode.trackIndex)
		  needsUpdate = true;
	  }
	}

	if (needsUpdate) {
	  int progress = this.episode.audioService.getPosition();
	  // A position of 0 or below shows as an empty bar and "0:00".
	  if (progress > 0) {
		this.episode.seekBar.setProgress(progress);
		this.episode.setCurrentTimeText(FormatUtils.formatMillis(progress));
	  } else {
		this.episode.seekBar.setProgress(0);
		this.episode.setCurrentTimeText("0:00");
	  }
	}

	// Reposts only while playing, so a paused service is drawn once and the loop ends.
	if (this.episode.audioService.isPlaying())
	  this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
  }
}
