/*
 * Handles the playlist manager's broadcasts for the Podcast4762 list screen. A loaded or expanded
 * playlist replaces the screen's playlist, has its modes reset, is shown in the list and is passed
 * on to the audio service. A NOT_LOADED reply starts an expansion, and expansion errors stop the
 * refresh spinner. The receiver writes the activity's fields directly; it is registered in onStart
 * without a handler, so it runs on the main thread.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4762$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Podcast4762 activity;

	public Podcast4762$PlaylistManagerReceiver(Podcast4762 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	Podcast4762 activity = this.activity;
    	
    	String action = intent.getAction();
    	if ("com.mivorio.dev49095.app192789.Podcast4762.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// This is decided before the playlist is replaced. The service is given the new
    		// playlist when it holds none or holds this podcast's playlist, but not when it holds
    		// another podcast's. With no bound service the flag stays false.
    		boolean syncService = false;
    		if (activity.audioService != null) {
    			Playlist servicePlaylist = activity.audioService.getPlaylist();
    			if (servicePlaylist == null) {
    				syncService = true;
    			} else {
    				syncService = servicePlaylist.isSamePlaylist(activity.playlist);
    			}
    		}
    		
    		// The loaded copy keeps neither its saved repeat mode nor its saved order: repeat is
    		// reset to OFF and order is set from getPlaybackOrder.
    		RepeatMode originalRepeatMode = RepeatMode.OFF;
    		ShuffleMode originalOrder = activity.getPlaybackOrder();
			Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(originalRepeatMode);
				activity.playlist.setShuffleMode(originalOrder);
				
				// syncServicePlaylist carries the service's current track and state into the new
				// copy before the adapter shows it.
				activity.syncServicePlaylist(activity.playlist);
				
				activity.restoreListState(activity.getListView());
				
				// Only this path saves. An expansion is started with SAVE_AFTER_EXPANDING, so the
				// manager saves that result itself.
				activity.savePlaylist();
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				activity.invalidateOptionsMenu();
			}
    	} else if ("com.mivorio.dev49095.app192789.Podcast4762.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// When the manager could not load the saved playlist, the screen falls back to
    		// expanding it afresh.
    		activity.expandPlaylist();
    	} else if ("com.mivorio.dev49095.app192789.Podcast4762.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    	} else if ("com.mivorio.dev49095.app192789.Podcast4762.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		// The steps are the same as for LOADED, except that no save is sent.
    		boolean syncService = false;
    		if (activity.audioService != null) {
    			Playlist servicePlaylist = activity.audioService.getPlaylist();
    			if (servicePlaylist == null) {
    				syncService = true;
    			} else {
    				syncService = servicePlaylist.isSamePlaylist(activity.playlist);
    			}
    		}
    		
    		RepeatMode originalRepeatMode = RepeatMode.OFF;
    		ShuffleMode originalOrder = activity.getPlaybackOrder();
			Playlist workingPlaylist = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			if (workingPlaylist != null) {
				activity.playlist = workingPlaylist;
				activity.playlist.setRepeatMode(originalRepeatMode);
				activity.playlist.setShuffleMode(originalOrder);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.restoreListState(activity.getListView());
				
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				activity.invalidateOptionsMenu();
			}

			// The spinner is hidden even when the broadcast carried no playlist, so it never stays
			// on after an expansion ends.
			activity.hideRefreshIndicator();
		} else if ("com.mivorio.dev49095.app192789.Podcast4762.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
            if (statusText != null) {
            	// valueOf throws IllegalArgumentException for a name that PlaylistStatus lacks.
            	// Only ERROR_EXPANDING stops the spinner; other errors leave it running.
            	PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            	switch (status) {
            		case ERROR_EXPANDING:
            			this.activity.hideRefreshIndicator();
            			break;
            		default:
            			break;
            	}
            }
		}
	}
}
