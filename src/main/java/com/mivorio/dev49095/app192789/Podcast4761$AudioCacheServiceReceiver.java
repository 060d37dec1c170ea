/*
 * Handles broadcasts from the audio cache service for the podcast list activity it is built with,
 * reading and changing that activity's package-visible fields directly. A status change redraws
 * the list rows. A finished or already-cached download can start playback of the matching track
 * when the broadcast asks for autoplay. A deleted file that belongs to the current playlist shows
 * a toast. A loaded cache file starts a cache sync task and redraws the list. Cancelled and error
 * broadcasts are received but do nothing.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4761$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The activity whose list adapter, playlist, services and tasks the branches below read and
	 * replace. The constructor sets it once.
	 */
	final Podcast4761 activity;

	public Podcast4761$AudioCacheServiceReceiver(Podcast4761 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	Podcast4761 activity = this.activity;
    	
    	String action = intent.getAction();
    	if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
            	// Stays -1 when the activity has no playlist or the URI is not in it. In that case
            	// nothing plays, so a download for an item of some other playlist is ignored here.
            	int selectedIndex = -1;
            	if (this.activity.playlist != null)
            		selectedIndex = this.activity.playlist.indexOfUri(fromUri);
            	if ((selectedIndex != -1)) {
                	boolean autoplay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                	if (autoplay) {
                		// A bound service gets this playlist first, so the index sent below refers
                		// to the same list. Without a bound service, the play intent still starts
                		// the service, and bindAudioService connects to it afterwards.
                		if (this.activity.audioService != null) {
                			this.activity.audioService.setPlaylist(this.activity.playlist);
                			this.activity.audioService.refreshPlaylist();
                			this.activity.audioService.setActive(true);
                		}
                		// The index found by indexOfUri, for example 3, goes out as TRACK_INDEX.
                		// The player type 2 is the same value that bindAudioService and the play
                		// button send.
                		Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY"); 
			    		serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", selectedIndex);
			    		serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			    		this.activity.startService(serviceIntent);
			    		this.activity.bindAudioService();
                	}
            	}
            }
    	} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
            	Playlist pl = this.activity.playlist;
            	if ((pl != null) && (pl.indexOfUri(fromUri) != -1)) {
            		CharSequence text = context.getString(R.string.downloaded_file_deleted);
            		Toast.makeText(this.activity, text, Toast.LENGTH_LONG).show();
            	}
            }
    	} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
    		String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
    		// Only the cache file named here triggers a sync and a redraw. A LOADED broadcast for
    		// any other filename is ignored.
    		if ((filename != null) && filename.equals("Podcast4761_cache.dat")) {
    			this.activity.cacheLoadTask = new CacheSyncTask(this.activity);
    			if (this.activity.cacheLoadTask != null) {
    				this.activity.cacheLoadTask.execute(new Void[0]);
    			}
    			
    			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
    			if (adapter != null) {
    				adapter.notifyDataSetChanged();
    			}
    		}
    	} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
    	} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
    	}
	}
}
