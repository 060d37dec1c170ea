/*
 * Turns audio cache broadcasts into changes on the owning Podcast4768 activity, reading and
 * writing its package-private fields directly. A status change redraws the list rows. A finished
 * or already-cached download that carries the autoplay extra starts that track through the audio
 * service. A deletion of a track in the current playlist shows a toast. A load of the cache data
 * file restarts the cache status task. The activity registers it in onStart and unregisters it in
 * onStop, so broadcasts only arrive while the screen is started.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives download messages from the AudioCacheService.
 */
public class Podcast4768$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose playlist, adapter and services each branch reads; fixed at construction.
	 */
	final Podcast4768 podcast;

	public Podcast4768$AudioCacheServiceReceiver(Podcast4768 activity) {
		super();
		podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast4768.isServiceActive();
		final String action = intent.getAction();
		String url;
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			url = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			// Null or empty URIs carry nothing to match against the playlist, so the broadcast is
			// dropped.
			if (url != null && url.length() > 0) {
				int index = -1;
				if (podcast.playlist != null) {
					// The playlist position found here is sent unchanged as TRACK_INDEX, so it
					// must index the same playlist the service is given below.
					index = podcast.playlist.indexOfUri(url);
				}
			
				// Downloads of URIs not in this screen's playlist, or any download while no
				// playlist is loaded yet, are ignored.
				if (index != -1) {
					final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					if (autoplay) {
						if (podcast.audioService != null) {
							// Hands over this screen's playlist before the play request so the
							// service resolves TRACK_INDEX against it.
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.refreshPlaylist();
							podcast.audioService.setActive(Podcast4768.isServiceActive());
						}
						final Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
						// Player type 2 is the same value used by bindAudioService and the play
						// button.
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						podcast.startService(playIntent);
						// bindAudioService does nothing if the service is already bound or a bind
						// is pending.
						podcast.bindAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			url = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				int index = -1;
				if (podcast.playlist != null) {
					index = podcast.playlist.indexOfUri(url);
				}
			
				if (index != -1) {
					Toast.makeText(podcast, context.getString(R.string.downloaded_file_deleted),
							Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			// Only the LOADED broadcast for this screen's own cache data file reloads download
			// states; other files are ignored.
			if (fileName != null && fileName.equals("Podcast4768_cache.dat")) {
				// Creates a fresh CacheStatusTask and stores it in cacheLoadTask, so onStop can
				// cancel the latest one.
				podcast.startCacheLoadTask();
				final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
		}
	}
}
