/*
 * Reacts to audio cache broadcasts on behalf of the Podcast4773 screen it was built with, which
 * registers it in onStart and unregisters it in onStop. Status changes and cache loads redraw the
 * list. A finished or already-cached download whose URI is in the screen's playlist starts
 * playback when the broadcast carries AUTOPLAY true. Deleting such a track shows a toast. A load
 * of this podcast's cache file also starts a new CacheRefreshTask2, kept in the activity's
 * cacheTask field, which onStop cancels.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4773$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Every branch reads and changes this screen's package-visible fields and methods through this
	 * reference.
	 */
	final Podcast4773 activity;

	public Podcast4773$AudioCacheServiceReceiver(Podcast4773 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Some downloads have changed their status, but we don't know which
			// ones. Just refresh the list.
			BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// Start playing the downloaded track if asked to
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				// A null playlist, or a URI that is not in it, gives -1, so downloads of tracks
				// outside this playlist are ignored.
				int index = activity.playlist != null ? activity.playlist.indexOfUri(uri) : -1;
				if (index != -1) {
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					if (autoplay) {
						// The service is first pointed at this playlist so that TRACK_INDEX refers
						// to the same list. If the service is not connected yet, the play intent
						// is still started and bindAudioService connects afterwards.
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.refreshPlaylist();
							activity.audioService.setActive(true);
						}
						Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						activity.startService(playIntent);
						activity.bindAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (activity.playlist != null && activity.playlist.indexOfUri(uri) != -1) {
					Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			// Make sure this matches...
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			// Only the load of this podcast's own cache file refreshes anything; loads of other
			// files are ignored.
			if (fileName != null && fileName.equals("Podcast4773_cache.dat")) {
				activity.cacheTask = new CacheRefreshTask2(activity);
				if (activity.cacheTask != null) {
					activity.cacheTask.execute();
				}
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
