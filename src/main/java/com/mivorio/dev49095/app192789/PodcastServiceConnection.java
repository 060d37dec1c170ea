/*
 * Links the podcast list screen to the audio service. When the screen has a playlist, it installs
 * that playlist in an empty service, or adopts the service's playlist if it is the same one.
 * Adopting also updates the adapter and refreshes the list. A different non-empty service playlist
 * is left in place. The options menu is invalidated after each connect, while disconnect clears
 * only serviceBound and leaves audioService set.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection implements ServiceConnection {
  final Podcast4761 podcast;

  PodcastServiceConnection(Podcast4761 podcast) {
	this.podcast = podcast;
  }

  public final void onServiceConnected(ComponentName className, IBinder service) {
	this.podcast.audioService = ((AudioService) ((ServiceBinder) service).getService());
	this.podcast.serviceBound = true;

	Podcast4761.getSelectedIndex();
	if (this.podcast.playlist != null && this.podcast.audioService != null) {
	  // Pull the current playlist, if any
	  Playlist currentPlaylist;
	  currentPlaylist = this.podcast.audioService.getPlaylist();
	  // An empty service gets the screen's playlist, and its active flag comes from
	  // isServiceActive.
	  if ((currentPlaylist == null) || (currentPlaylist.size() == 0)) {
		// There is no current playlist, load the new one
		this.podcast.audioService.setPlaylist(this.podcast.playlist);
		this.podcast.audioService.refreshPlaylist();
		this.podcast.audioService.setActive(Podcast4761.isServiceActive());
	  } else {
		// Check to see if we need to switch contexts
		if (this.podcast.playlist.isSamePlaylist(currentPlaylist)) {
		  // Adopt the service's playlist
		  this.podcast.playlist = currentPlaylist;
		  // The service's playlist is refreshed and reactivated after adoption, and the adapter
		  // below is pointed at the same instance.
		  this.podcast.audioService.refreshPlaylist();
		  this.podcast.audioService.setActive(Podcast4761.isServiceActive());
		  Podcast4761.isServiceActive();
		  // Update the list adapter's playlist
		  PlaylistAdapter playlistItemAdapter = (PlaylistAdapter) this.podcast
												.getListAdapter();
		  if (playlistItemAdapter != null)
			playlistItemAdapter.setPlaylist(currentPlaylist);
		}
	  }
	  Podcast4761.isServiceActive();
	  this.podcast.refreshList();
	}
	// Runs even when no playlist was reconciled, so the menu tracks the bound service.
	this.podcast.invalidateOptionsMenu();
  }

  public final void onServiceDisconnected(ComponentName className) {
	this.podcast.serviceBound = false;
  }
}
