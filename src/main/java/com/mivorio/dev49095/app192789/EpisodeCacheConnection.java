package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the cache service and loads the cached progress for the shown track.
 */
final class EpisodeCacheConnection implements ServiceConnection {
  final Podcast4760_Episode episode;

  EpisodeCacheConnection(Podcast4760_Episode episode) {
	this.episode = episode;
  }

  public final void onServiceConnected(ComponentName className, IBinder service) {
	this.episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
	// The bound flag is set before the null check, so it is true even when no service came back.
	this.episode.cacheBound = true;
	if (this.episode.audioCacheService == null)
	  return;

	// Each screen asks for its own cache file name.
	this.episode.audioCacheService.requestCache("Podcast4760_cache.dat");

	// Configure for the current track
	if (this.episode.playlist != null) {
	  // Get the item
	  AudioItem currentItem = this.episode.playlist.getItem(this.episode.trackIndex);
	  if (currentItem != null) {
		this.episode.updateStatusFor(currentItem.getUri());
		boolean isCurrent = false;
		// The cached progress is loaded only when the service is not playing this exact track, so
		// a live position is not overwritten.
		if (this.episode.audioService != null) {
		  if (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) &&
			  this.episode.audioService.getTrackIndex() == this.episode.trackIndex)
			isCurrent = true;
		  // Set the cached file if there is no audio
		  // service or if the track is not currently
		  // playing
		  if (!isCurrent) {
			// Load the cached progress
			this.episode.loadCachedProgress(currentItem.getUri());
		  }
		} else {
		  // Load the cache progress
		  this.episode.loadCachedProgress(currentItem.getUri());
		}

	  }
	  // Runs whenever a playlist exists, even when the track index has no item.
	  this.episode.refreshMenuItems();
	}
  }

  public final void onServiceDisconnected(ComponentName className) {
	this.episode.cacheBound = false;
	this.episode.audioCacheService = null;
  }
}
