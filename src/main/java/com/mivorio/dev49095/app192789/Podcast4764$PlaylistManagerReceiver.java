/*
 * Applies the playlist manager service's results to the list activity. A loaded or expanded
 * playlist replaces the activity's list and gets repeat off and the activity's shuffle order. It
 * is then matched to what the audio service is playing and shown in the list. If the service was
 * idle or playing the old list, the new one is handed to it. A failed load falls back to
 * expanding, and the end of an expansion, or an expansion error, hides the refresh spinner.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4764$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Podcast4764 podcast;
	public Podcast4764$PlaylistManagerReceiver(Podcast4764 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before the playlist is replaced, because the test must compare
			// against the old list. The service is switched only when it had no playlist or was
			// playing this activity's one.
			boolean syncPlaylist = (podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));
    		ShuffleMode playbackOrder = podcast.getPlaybackOrder();
    		RepeatMode repeatMode = RepeatMode.OFF; 
    		Playlist loadedPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
	    	if (loadedPlaylist != null) {
	        	podcast.playlist = loadedPlaylist;
	        	podcast.playlist.setRepeatMode(repeatMode);
	        	podcast.playlist.setShuffleMode(playbackOrder);
	    		Podcast4764.syncPlaylist(podcast, podcast.playlist);
	    		podcast.loadListAdapter(podcast.getListView());
	    		// Only the loaded case saves here; expandPlaylist sends SAVE_AFTER_EXPANDING, so
	    		// the manager saves expanded lists itself.
	    		podcast.savePlaylist();
	        	if (syncPlaylist) {
	        		podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refreshPlaylist();
				}
	        	// Rebuilds the options menu so onPrepareOptionsMenu checks again whether
	        	// goto_current_track can be shown for the new list.
	        	podcast.invalidateOptionsMenu();
	    	}
		} else if ("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
		    podcast.expandPlaylist();
		} else if ("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncPlaylist = (podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));
    		ShuffleMode playbackOrder = podcast.getPlaybackOrder();
    		RepeatMode repeatMode = RepeatMode.OFF; 
	    	Playlist loadedPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
	    	if (loadedPlaylist != null) {
	        	podcast.playlist = loadedPlaylist;
	        	podcast.playlist.setRepeatMode(repeatMode);
	        	podcast.playlist.setShuffleMode(playbackOrder);
	    		Podcast4764.syncPlaylist(podcast, podcast.playlist);
	    		podcast.loadListAdapter(podcast.getListView());
	        	if (syncPlaylist) {
	        		podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refreshPlaylist();
				}
	        	podcast.invalidateOptionsMenu();
	    	}
        	// This runs even when no playlist came back, so the spinner does not stay up after an
        	// expansion ends.
        	podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.ERROR".equals(action)) {
    		String status = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
    		if (status != null) {
    			// Enum.valueOf throws IllegalArgumentException for a name that is not a
    			// PlaylistStatus constant.
    			PlaylistStatus statusItem = PlaylistStatus.valueOf(status);
    			switch (statusItem) {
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
