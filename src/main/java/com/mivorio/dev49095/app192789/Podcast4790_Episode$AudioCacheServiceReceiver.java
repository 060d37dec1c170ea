/*
 * Listens for cache-service broadcasts and reflects each one on the episode screen passed to the
 * constructor. Every action is matched by name in onReceive. Except for LOADED, a broadcast is
 * acted on only when its URL or file extra equals the episode's current file URL, so events for
 * other episodes are dropped. Handlers call the episode's static helpers and instance methods to
 * change the status text, the download progress bar and the options-menu items. A finished
 * download that carries the autoplay extra also starts playback through the episode's
 * start-and-bind path.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast4790_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and services every branch updates. The episode creates this receiver in
	 * onStart and unregisters it in onStop, so broadcasts reach it only while the screen is
	 * started.
	 */
	final Podcast4790_Episode episode;

	public Podcast4790_Episode$AudioCacheServiceReceiver(Podcast4790_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED is keyed on the cache file name, not on an episode URL. It matches the name the
		// episode passes to saveCache in onStop, so it fires when that whole cache file has been
		// read back.
		if("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			if(fileName != null && fileName.equals("Podcast4790_cache.dat")) {
				episode.updateMenuVisibility();
			}
		}
		else if("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			// A download that has just begun changes which download, cancel and delete items
			// apply, so only the menu is refreshed here.
			if(url != null && url.length() > 0 && url.equals(episode.getCurrentFileUrl())) {
				episode.updateMenuVisibility();
			}
		}
		else if("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if(url != null && url.length() > 0 && url.equals(episode.getCurrentFileUrl())) {
				Podcast4790_Episode.hideDownloadProgress(episode);
				episode.updateMenuVisibility();
				// The autoplay flag travels with the download request, for example the
				// context-menu "download and play" intent sets it to true. Both the view and the
				// cache entry are set to PLAYING before the PLAY intent goes out. Player type 2 is
				// the same value AudioServiceReceiver requires before it trusts a state broadcast.
				if(intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false)) {
					Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					Podcast4790_Episode.showCacheState(episode, CacheState.PLAYING);
					Podcast4790_Episode.saveCacheState(episode, url, CacheState.PLAYING);
					playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.trackIndex);
					playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					Podcast4790_Episode.startAndBind(episode, playIntent);
				}
				else {
					Podcast4790_Episode.showCacheState(episode, CacheState.DOWNLOADED);
					Podcast4790_Episode.saveCacheState(episode, url, CacheState.DOWNLOADED);
				}
			}
		}
		else if("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if(url != null && url.length() > 0 && url.equals(episode.getCurrentFileUrl())) {
				episode.showStatus(context.getString(R.string.status_deleted));
				if(episode.handler != null) {
					// The deleted status is shown at once, and a PlaybackStateRunnable built from
					// this receiver is queued to run 4500 ms later.
					episode.handler.postDelayed(new PlaybackStateRunnable(this), 4500L);
				}

				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if(url != null && url.length() > 0 && url.equals(episode.getCurrentFileUrl())) {
				Podcast4790_Episode.showCacheState(episode, CacheState.CANCELLED);
				episode.updateMenuVisibility();
			}
		}
		else if("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if(url != null && url.length() > 0 && url.equals(episode.getCurrentFileUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// A non-empty message from the service is shown verbatim after "Error: ". If it is
				// absent or empty, the generic ERROR label from updateStatus is used instead.
				if(errorMessage != null && errorMessage.length() > 0) {
					episode.showStatus("Error: " + errorMessage);
				}
				else {
					Podcast4790_Episode.showCacheState(episode, CacheState.ERROR);
				}

				episode.updateMenuVisibility();
			}
		}
		else if("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			// STATUS_CHANGE carries the file in the FILE extra, not FROM_URI, but is compared
			// against the same current file URL.
			if(file != null && file.length() > 0 && file.equals(episode.getCurrentFileUrl())) {
				String status = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
				if(status != null) {
					// The status string must be a CacheState constant name. Enum.valueOf throws
					// IllegalArgumentException for any other text, and that exception would leave
					// onReceive.
					CacheState state = CacheState.valueOf(status);
					Podcast4790_Episode.showCacheState(episode, state);
					episode.updateMenuVisibility();
				}
			}
		}
	}
}
