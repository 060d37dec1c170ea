/*
 * Holds a receiver and works on its episode. Each run chooses which status the episode shows, then
 * refreshes its menu items.
 */
package com.mivorio.dev49095.app192789;

// Refreshes the episode's status text and menu items
final class EpisodeCacheStateUpdater implements Runnable {
  final Podcast4760_Episode$AudioCacheServiceReceiver receiver;

  EpisodeCacheStateUpdater(
	  Podcast4760_Episode$AudioCacheServiceReceiver receiver) {
	this.receiver = receiver;
  }

  public final void run() {
	// Priority is playing, then paused, then the cache service's state for the current file. A
	// service that is neither playing nor paused, with no cache service, leaves the status text as
	// it was.
	if (this.receiver.episode.audioService != null) {
	  if (this.receiver.episode.audioService.isPlaying()) {
		this.receiver.episode.updateStatusText(CacheState.PLAYING);
	  } else if (this.receiver.episode.audioService.isPaused()) {
		this.receiver.episode.updateStatusText(CacheState.PAUSED);
	  } else if (this.receiver.episode.audioCacheService != null) {
		this.receiver.episode.updateStatusText(this.receiver.episode.audioCacheService
			.getState(this.receiver.episode.getCurrentFile()));
	  }
	} else if (this.receiver.episode.audioCacheService != null) {
	  this.receiver.episode.updateStatusText(this.receiver.episode.audioCacheService
		  .getState(this.receiver.episode.getCurrentFile()));
	}

	// Runs on every pass, even when no status branch applied.
	this.receiver.episode.refreshMenuItems();
  }
}
