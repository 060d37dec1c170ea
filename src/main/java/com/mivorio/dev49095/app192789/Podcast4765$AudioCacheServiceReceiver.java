/*
 * Reacts to cache-service broadcasts for the podcast list activity, reading and writing its
 * playlist, audio service, list adapter and cache task fields. A status change redraws the list. A
 * finished or already-cached download of a playlist URI can start playback of that track. Deleting
 * a playlist URI shows a toast, and loading the named cache file starts a sync task and redraws
 * the list. Other actions do nothing.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4765$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once in the constructor; every branch reads or updates state through this activity.
	 */
	final Podcast4765 activity;

	public Podcast4765$AudioCacheServiceReceiver(Podcast4765 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter a = (BaseAdapter)activity.getListAdapter();
			if (a != null) {
				a.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// Stays -1 when there is no playlist, so a missing playlist is handled like an
				// unknown URI and nothing plays.
				int trackIndex = -1;
				if (activity.playlist != null) {
					trackIndex = activity.playlist.indexOfUri(fromUri);
				}
				if (trackIndex != -1) {
					// Playback starts only when the broadcast asks for it; an absent extra counts
					// as false.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					if (autoPlay) {
						// If the service is bound, it gets the current playlist before the PLAY
						// intent, so the track index refers to it. If not, the intent is still
						// sent and binding follows.
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.refreshPlaylist();
							activity.audioService.setActive(true);
						}

						Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						activity.startService(playIntent);
						activity.bindAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// Only deletions of tracks in the current playlist are reported.
				if (activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			// Only this cache file triggers the sync; other loaded files are ignored.
			if (filename != null && filename.equals("Podcast4765_cache.dat")) {
				// Each load replaces the task held in cacheTask with a new one.
				activity.cacheTask = new PodcastListCacheSyncTask(activity);
				if (activity.cacheTask != null) {
					activity.cacheTask.execute();
				}
				BaseAdapter a = (BaseAdapter)activity.getListAdapter();
				if (a != null) {
					a.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
		}
	}
}
