/*
 * Installs playlists that Podcast4767_PlaylistManager reports as loaded or expanded into the
 * Podcast4767 screen, and hands them on to the audio service when it was on that list. When no
 * saved playlist could be loaded, it sends an expand request. An expand result or an expand error
 * stops the refresh spinner. Load and expand take the same steps: keep the current repeat and
 * shuffle modes, replace the screen's playlist, merge it with the service and restore the list
 * position. Only a load sends the playlist back to be saved.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist load/save/error broadcasts from the PlaylistManager service.
 */
public class Podcast4767$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast4767 podcast;

	public Podcast4767$PlaylistManagerReceiver(Podcast4767 activity) {
		super();
		podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.Podcast4767.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before the field is replaced: the service's list counts as current when it
			// is unset or is the same playlist as the one on screen.
			boolean isCurrentPlaylist = false;
			if (podcast.audioService != null) {
				final Playlist oldPlaylist = podcast.audioService.getPlaylist();
				if (oldPlaylist == null || oldPlaylist.isSamePlaylist(podcast.playlist))
					isCurrentPlaylist = true;
			}
			final RepeatMode repeatMode = Podcast4767.getRepeatMode();
			final ShuffleMode shuffleMode = podcast.currentPlaybackOrder();
			
			// A broadcast without a playlist extra changes nothing.
			final Playlist data = (Playlist) intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			if (data != null) {
				// The field is replaced before mergePlaylist runs, so mergePlaylist compares the
				// service's playlist against this new data.
				podcast.playlist = data;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.mergePlaylist(podcast.playlist);

				podcast.restoreListState(podcast.getListView());
				// After a load, the playlist goes back to the manager for saving, with the modes
				// and the merged state already applied.
				podcast.savePlaylist();
				if (isCurrentPlaylist) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refreshPlaylist();
				}
				Podcast4767.showsTrackControls();
				Podcast4767.refreshPlaybackState();
				Podcast4767.isServiceActive();
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev49095.app192789.Podcast4767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// There is no saved playlist, so the manager is asked to expand one from the resource
			// arrays; the spinner then waits for PLAYLIST_EXPANDED or an error.
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev49095.app192789.Podcast4767.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isCurrentPlaylist = false;
			if (podcast.audioService != null) {
				final Playlist oldPlaylist = podcast.audioService.getPlaylist();
				if (oldPlaylist == null || oldPlaylist.isSamePlaylist(podcast.playlist))
					isCurrentPlaylist = true;
			}
			final RepeatMode repeatMode = Podcast4767.getRepeatMode();
			final ShuffleMode shuffleMode = podcast.currentPlaybackOrder();
			
			final Playlist data = (Playlist) intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			if (data != null) {
				podcast.playlist = data;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.mergePlaylist(podcast.playlist);

				podcast.restoreListState(podcast.getListView());
				// Not saved here: the expand request asks the PlaylistManager service to save
				if (isCurrentPlaylist) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refreshPlaylist();
				}
				Podcast4767.isServiceActive();
				podcast.invalidateOptionsMenu();
			}
			// The spinner stops even when the broadcast carried no playlist.
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev49095.app192789.Podcast4767.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev49095.app192789.Podcast4767.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusText = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// The status extra holds a PlaylistStatus name. Only ERROR_EXPANDING has an
				// effect, which is to stop the spinner that expandPlaylist started.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				case ERROR_EXPANDING:
					podcast.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
