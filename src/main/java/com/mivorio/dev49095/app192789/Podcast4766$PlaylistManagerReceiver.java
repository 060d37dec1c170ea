/*
 * Drives the podcast list from the playlist manager service's replies. A loaded or expanded
 * playlist replaces the activity's playlist, gets repeat off and the current shuffle mode, is
 * attached to the audio service and is shown in the list at the saved scroll position. A load that
 * failed falls back to expanding the playlist from resources, and an expansion error stops the
 * refresh spinner. Only the loaded path asks the manager to save the playlist straight away.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4766$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast4766 activity;

	public Podcast4766$PlaylistManagerReceiver(Podcast4766 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// playing is true when the bound service has no playlist or plays the same one as the
			// activity, and then the service is handed the new list too; it stays false while the
			// service is unbound, so the later audioService calls never run on null.
			boolean playing = false;
			if (activity.audioService != null) {
				Playlist currentPlaylist = activity.audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.isSamePlaylist(activity.playlist)) {
					playing = true;
				}
			}
			// Repeat is reset to OFF on every load instead of being taken from the received
			// playlist.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.currentShuffleMode();

			Playlist p = null;
			// A missing extra leaves the old playlist and the list untouched.
			p = (Playlist)intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				// attachPlaylist runs before restoreListState so the adapter gets the playlist
				// whose current index was already matched to the service's track.
				activity.attachPlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());

				activity.savePlaylist();

				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist, so the list is rebuilt through an expand request whose
			// reply comes back as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playing = false;
			if (activity.audioService != null) {
				Playlist currentPlaylist = activity.audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.isSamePlaylist(activity.playlist)) {
					playing = true;
				}
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.currentShuffleMode();

			Playlist p = null;
			p = (Playlist)intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				activity.attachPlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());

				// No save request is sent here; expandPlaylist already asked the manager to save
				// after expanding.
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.invalidateOptionsMenu();
			}
			// The spinner is hidden even when the broadcast carried no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// Enum valueOf throws IllegalArgumentException for a name that is not a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
				// Only an expansion error ends the refresh spinner; other errors leave the screen
				// unchanged.
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
