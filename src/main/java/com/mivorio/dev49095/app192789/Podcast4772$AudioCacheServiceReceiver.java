/*
 * Reacts to broadcasts from the audio cache by updating the list screen it holds in the podcast
 * field. Status changes redraw the rows. A finished or already-cached download of a track in the
 * screen's playlist starts that track when the AUTOPLAY extra is set. Deleting such a track shows
 * a toast. Loading the cache file starts a cache load task and redraws. The screen registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Tracks audio cache events and updates the user interface.
 */
public class Podcast4772$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The screen whose adapter, playlist, services and helper methods each branch reads and calls;
	 * it is fixed at construction.
	 */
	final Podcast4772 podcast;
	
	public Podcast4772$AudioCacheServiceReceiver(Podcast4772 podcast) {
		this.podcast = podcast;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
		String action;
    	
    	action = intent.getAction();
    	// A status change only redraws the rows; no extra is read.
    	if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
    		if (adapter != null) {
    			adapter.notifyDataSetChanged();
    		}
    	} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || 
    			"com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(
    					action)) {
        	String uri = 
        			intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
        	// A missing or empty source URI ends handling. An index of -1 below also covers a
        	// screen with no playlist yet, so a download of another list's track never starts
        	// playback here.
        	if (uri != null && uri.length() > 0) {
				int index = podcast.playlist != null ? podcast.playlist.indexOfUri(uri) : -1;
				if (index != -1) {
					boolean autoPlay = intent.getBooleanExtra(
	        				"com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					if (autoPlay) {
			            Intent playIntent;
						/* Hand the current playlist to the service so the 
						 * track index matches. */
						if (podcast.audioService != null) {
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.refreshPlaylist();

							AudioService as = podcast.audioService;
							as.setActive(true);
						}
			            int selectedTrack = index;
						// TRACK_INDEX is the playlist index found above; for example, a URI at
						// position 2 sends index 2. When the service is connected it refers to the
						// same track because the playlist was just handed over.
						playIntent = new Intent(
						        "com.mivorio.dev49095.app192789.audio.action.PLAY");
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", 
								selectedTrack);
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 
								2);
						podcast.startService(playIntent);
	   					// Binding after the start request lets the screen reach the service;
	   					// bindAudioService does nothing when a bind is already done or pending.
	   					podcast.bindAudioService();
			        }
		        }
        	}
    	} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(
            		action)) {
    		
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (podcast.playlist != null) {
					if (podcast.playlist.indexOfUri(fromUri) != -1) {
						Toast.makeText(podcast, context.
								getString(R.string.downloaded_file_deleted), 
								Toast.LENGTH_LONG).show();
					}
				}
			}
    		
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(
        		action)) {
        	String loadedFile = 
        			intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
    		// Only the broadcast for this cache file starts the load task and redraws; LOADED
    		// broadcasts for any other file name, or with none, are ignored.
    		if (loadedFile != null && loadedFile.equals("Podcast4772_cache.dat")) {
            	/* The audio cache has been loaded. */
            	podcast.startCacheLoad();
            	
            	/* Redraw the list so cache states are shown. */
            	BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
    		}
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(
        		action)) {
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(
        		action)) {
        }
    }	
}
