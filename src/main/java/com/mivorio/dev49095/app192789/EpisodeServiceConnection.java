/*
 * Links the episode screen to the audio service. On connect it stores the service, sets up the
 * seek bar and reconciles the episode's playlist with the service's. An episode without a playlist
 * adopts the service's playlist only in player mode 2, and only when that playlist names this
 * activity. Disconnect clears the bound flag and the service reference.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
  final Podcast4760_Episode episode;

  EpisodeServiceConnection(Podcast4760_Episode episode) {
	this.episode = episode;
  }

  public final void onServiceConnected(ComponentName className, IBinder service) {
	this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
	if (this.episode.audioService != null) {
	  this.episode.serviceBound = true;
	  this.episode.setupSeekBar();

	  if (this.episode.playlist != null) {
		Playlist localPlaylist = this.episode.audioService.getPlaylist();
		// A missing or empty service playlist is replaced by the episode's own.
		if ((localPlaylist == null) || (localPlaylist.size() == 0)) {
		  this.episode.audioService.setPlaylist(this.episode.playlist);
		  this.episode.audioService.refreshPlaylist();
		} else if (this.episode.playlist.isSamePlaylist(localPlaylist)) {
		  // Adopting the service's instance makes the episode and the service refer to one
		  // Playlist object.
		  this.episode.playlist = localPlaylist;
		} else if ((localPlaylist.getPlayerState() == PlayerState.Preparing)
			|| (localPlaylist.getPlayerState() == PlayerState.Playing)
			|| (localPlaylist.getPlayerState() == PlayerState.Paused)) {
		  // Don't stomp on the active playlist
		} else {
		  // Old playlist isn't playing so stomp with the new one
		  this.episode.audioService.setPlaylist(this.episode.playlist);
		  this.episode.audioService.refreshPlaylist();
		}

		// Runs after the playlist choice so the menu reflects it.
		this.episode.invalidateOptionsMenu();
		// When the service is paused on this episode's track, the time text starts blinking
		// through blinkTime.
		if ((this.episode.audioService != null)
			&& (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex)
			&& (this.episode.audioService.state == PlayerState.Paused)) {
		  AudioItem localAudioItem = this.episode.playlist.getCurrentItem();
		  // Skip blinkTime when the paused item is not the source the service is actually
		  // holding.
		  if ((localAudioItem == null)
			  || (!localAudioItem.isSameItem(this.episode.audioService.getCurrentItem())))
			return;
		  this.episode.blinkTime();
		}
	  } else {
		Playlist localPlaylist = this.episode.audioService.getPlaylist();
		if ((localPlaylist != null) && (localPlaylist.size() > 0)) {
		  // Any player mode other than 2 leaves the episode without a playlist.
		  if (this.episode.audioService.getPlayerMode() != 2)
			return;

		  String name = this.episode.getClass().getName();

		  // Ensure the playlist belongs to the current activity
		  boolean belongs = false;
		  // Belonging means the stored class name matches exactly, or this class name contains the
		  // stored activity name.
		  if (name.equals(localPlaylist.getActivityClassName()))
			belongs = true;
		  else if (name.contains(localPlaylist.getActivityName()))
			belongs = true;

		  if (belongs) {
			this.episode.playlist = localPlaylist;
			// Loads the playlist's current index so the screen shows the track the service is on.
			this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
		  }
		}
	  }
	}
  }

  public final void onServiceDisconnected(ComponentName className) {
	this.episode.serviceBound = false;
	this.episode.audioService = null;
  }
}
