package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4772$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose playlist and menu are replaced. The receiver lives from onStart to onStop.
	 */
	final Podcast4772 podcast;
	
	public Podcast4772$PlaylistManagerReceiver(Podcast4772 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
    	
		if ("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean listRebuildRequired;
			
			/* Update the service's playlist if it has none or plays 
			 * the same tracks. */
			{
				// Decided before the playlist field is replaced, so isSamePlaylist compares against
				// the old playlist. A service with no playlist always takes the new one.
				if (podcast.audioService != null && 
						(podcast.audioService.getPlaylist() == null || 
						podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist))) {
					listRebuildRequired = true;
				} else {
					listRebuildRequired = false;
				}
			}
			
            // Saved repeat and shuffle values are overridden: repeat is off and the current
            // playback order is applied.
            RepeatMode m_repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlaybackOrder();
			Playlist trackList = intent.
					getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			/* Set the playlist for this list view. */
			if (trackList != null) {
				podcast.playlist = trackList;
                podcast.playlist.setRepeatMode(m_repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
				
				/* Refresh the list. */
				podcast.restoreListState(podcast.getListView());
				
				// A loaded playlist is written back at once; expanded playlists are saved by the
				// manager through SAVE_AFTER_EXPANDING instead.
				podcast.savePlaylist();
				
				if (listRebuildRequired) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refreshPlaylist();
				}
				
				// Rebuilds the options menu, so goto_current_track and refresh reflect the new
				// playlist.
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	/* No saved playlist could be loaded, so expand it instead. */
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean listRebuildRequired;
			
			/* Update the service's playlist if it has none or plays 
			 * the same tracks. */
			{
				if (podcast.audioService != null && 
						(podcast.audioService.getPlaylist() == null || 
						podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist))) {
					listRebuildRequired = true;
				} else {
					listRebuildRequired = false;
				}
			}
			
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlaybackOrder();
			Playlist trackList = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
			/* Set the playlist for this list view. */
			if (trackList != null) {
				podcast.playlist = trackList;
				podcast.playlist.setRepeatMode(repeatMode);
		        podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
				
				/* Refresh the list. */
				podcast.restoreListState(podcast.getListView());
				
				if (listRebuildRequired) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.refreshPlaylist();
				}
				podcast.invalidateOptionsMenu();
			}
			
			// Progress is hidden even when the broadcast carried no playlist.
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusKey = 
					intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
			if (statusKey != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus.
				// Only ERROR_EXPANDING hides the progress.
				PlaylistStatus status = 
						PlaylistStatus.valueOf(statusKey);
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
