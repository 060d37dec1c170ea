/*
 * Reacts to the cache service's broadcasts for the list activity it is built with. The activity
 * registers it in onStart and unregisters it in onStop. A status change redraws the rows. A
 * finished or already-cached download that asked for autoplay starts that track, but only when its
 * uri is in the activity's playlist. Deleting a track of this list is announced with a toast. When
 * this list's cache file finishes loading, a sync task starts and the rows are redrawn.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4764$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	final Podcast4764 podcast;
	public Podcast4764$AudioCacheServiceReceiver(Podcast4764 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				int index = -1;
				if (podcast.playlist != null) {
					// indexOfUri gives -1 when the download belongs to another list, and then
					// nothing is played.
					index = podcast.playlist.indexOfUri(fromUri);
				}
				if (index != -1) {
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					if (autoplay) {
						if (podcast.audioService != null) {
							// The service is pointed at this list before the PLAY intent is sent,
							// so TRACK_INDEX refers to a position in this playlist. startService
							// followed by bindAudioService keeps the service running and gives the
							// activity a connection even if it was not bound yet.
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.refreshPlaylist();
		    				podcast.audioService.setActive(true);
						}
	    				Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
	    				serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
	    				serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
	    				podcast.startService(serviceIntent);
						podcast.bindAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (podcast.playlist != null && podcast.playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(podcast, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			if (filename != null && filename.equals("Podcast4764_cache.dat")) {
    			// The task is kept in the activity's cacheLoadTask so onStop can cancel it.
    			podcast.cacheLoadTask = new PodcastCacheSyncTask(podcast);
    			if (podcast.cacheLoadTask != null) {
    				podcast.cacheLoadTask.execute();
    			}
    			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
    			if (adapter != null) {
    				adapter.notifyDataSetChanged();
    			}
			}
		}
    }

}
