/*
 * Applies playlist-manager results to the list activity. A loaded or freshly expanded playlist
 * replaces the activity's playlist, gets repeat off and the activity's play order, is synced to
 * the audio service and shown in the list. A failed load starts an expansion. A finished
 * expansion, or an ERROR_EXPANDING status, stops the refresh spinner. Whether the service was
 * following the old playlist is decided before the swap, because afterwards the comparison would
 * be made against the new list.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4770$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast4770 activity;

	public Podcast4770$PlaylistManagerReceiver(Podcast4770 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The service counts as following the old list when it has no playlist at all or
		// isSamePlaylist matches; this has to be worked out before activity.playlist is replaced.
		boolean wasServicePlayingCurrentPlaylist = false;
		String action = intent
				.getAction();

		if ("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist))) {
				wasServicePlayingCurrentPlaylist = true;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode playbackOrder = activity.getPlayOrder();
			Playlist newPlaylist = intent
					.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playbackOrder);
				// Sync runs before the adapter update so the current index carried over from the
				// service is what the list shows.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// A plain load is written back under PLAYLIST_FILENAME; the expanded branch skips
				// this because expandPlaylist already asks the manager to save after expanding.
				activity.savePlaylist();
				if (wasServicePlayingCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved list came back, so the playlist is rebuilt through expandPlaylist, which
			// also shows the refresh spinner.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().isSamePlaylist(activity.playlist))) {
				wasServicePlayingCurrentPlaylist = true;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode playbackOrder = activity.getPlayOrder();
			Playlist newPlaylist = intent
					.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playbackOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (wasServicePlayingCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			// This runs even when the broadcast carries no playlist, so the spinner does not stay
			// on after an expansion ends.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent
					.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for a status string that is not a
				// PlaylistStatus name.
				PlaylistStatus ps = PlaylistStatus.valueOf(status);
				switch (ps) {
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
