/*
 * Cache-service connection for the podcast list screen. On connect it stores the service and
 * requests the Podcast4761 cache file. It then marks the audio service active when that service
 * plays the same playlist, hands the list adapter the cache manager and refreshes the list.
 * Disconnect clears the flag and the service and detaches the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection {
  final Podcast4761 podcast;

  PodcastCacheConnection(Podcast4761 podcast) {
	this.podcast = podcast;
  }

  public final void onServiceConnected(ComponentName className, IBinder service) {
	this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
	this.podcast.audioCacheBound = true;

	this.podcast.audioCacheService.requestCache("Podcast4761_cache.dat");

	Podcast4761.isServiceActive();

	// Update the player's cached status
	PlaylistAdapter playlistItemAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
	if (this.podcast.audioService != null) {
	  // Determine if the audio service has the same playlist
	  if ((this.podcast.playlist != null)
		  && (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
		// Enable caching on the audio service
		this.podcast.audioService.setActive(true);
	  }
	}
	// A null adapter is skipped, and the list is refreshed either way.
	if (playlistItemAdapter != null)
	  playlistItemAdapter.setCacheManager(this.podcast.audioCacheService);
	this.podcast.refreshList();
  }

  public final void onServiceDisconnected(ComponentName className) {
	this.podcast.audioCacheBound = false;
	this.podcast.clearCacheService();
	Podcast4761.isServiceActive();

	// Update the player's cached status
	PlaylistAdapter playlistItemAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
	// Detaching with null stops the adapter from querying a service that is gone.
	if (playlistItemAdapter != null)
	  playlistItemAdapter.setCacheManager(null);
  }
}
