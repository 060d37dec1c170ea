/*
 * Applies the playlist manager service's results to the Podcast4773 screen. A loaded or expanded
 * playlist replaces the screen's one, gets repeat off and the screen's play order, goes to the
 * audio service and is rebound to the list. Only a loaded list is saved back here, because the
 * expand request already carries SAVE_AFTER_EXPANDING. A missing stored list starts an expansion,
 * and an expansion error stops the refresh spinner.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4773$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast4773 activity;

	public Podcast4773$PlaylistManagerReceiver(Podcast4773 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before the playlist field is replaced, so it compares the service's
			// list with the old one. It is true when the service has no list yet or holds the same
			// list as the screen, and false when no service is connected.
			boolean updateExisting = (activity.audioService != null) ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : false;
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlayOrder();

			Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// The field is replaced first, so inside switchServicePlaylist the screen's
				// playlist and the new one are the same object. That method returns without
				// touching the service when the service holds an unrelated list.
				activity.switchServicePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				// The freshly loaded list is written back under the same file name it was loaded
				// from.
				activity.savePlaylist();

				// Hand the playlist to the service if it was using ours
				if (updateExisting) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Redirect so we expand the playlist
			activity.expandPlaylist();
		} else if ("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateExisting = (activity.audioService != null) ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : false;
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlayOrder();

			Playlist expandedPlaylist = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.switchServicePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());

				// Hand the playlist to the service if it was using ours
				if (updateExisting) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.invalidateOptionsMenu();
			}
			// This runs even when the broadcast carries no playlist, so the spinner started by
			// expandPlaylist is always stopped.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Unused
		} else if ("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws IllegalArgumentException when the text is not the name of a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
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
