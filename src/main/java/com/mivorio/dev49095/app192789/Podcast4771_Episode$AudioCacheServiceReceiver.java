/*
 * Turns the audio cache service's broadcasts into screen updates for the episode activity that
 * created it, acting only on those about the track the screen now shows. Each branch reads the URI
 * or file name from the intent's extras and compares it with the activity's getCurrentUri(). On a
 * match it updates the status text, the download progress bar and the download menu items through
 * the activity's package-private fields and methods. When a finished download carries the autoplay
 * flag, it records the new state and position in the cache service and starts playback through the
 * activity.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4771_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast4771_Episode episode;
	
	public Podcast4771_Episode$AudioCacheServiceReceiver(Podcast4771_Episode podcast4771_Episode) {
		super();
		// Held for the receiver's lifetime so every broadcast can reach the activity's views,
		// services and track index.
		episode = podcast4771_Episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The activity saves its cache under this same file name in onStop, so a load of that file
		// may change which items count as loaded, and the menu is refreshed.
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			if (filename != null && filename.equals("Podcast4771_cache.dat")) {
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			// getCurrentUri() returns an empty string when there is no playlist, and the length
			// check rejects empty URIs, so nothing matches until a playlist is set.
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// The bar is looked up lazily and kept in the activity's field, so the
				// FileDownloader receiver and this one share a single reference.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadItems();
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				if (autoPlay) {
					Intent updateDownloadIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					episode.showStatus(CacheState.PLAYING);
					if (uri != null && episode.cacheService != null && episode.playlist != null) {
						// -1 means "no position": with no bound audio service, only the state is
						// stored. For example, a service at 65000 stores position 65000 together
						// with PLAYING.
						int seekTo = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (seekTo != -1) {
							episode.cacheService.putIntItem(uri, seekTo, CacheState.PLAYING);
						} else {
							episode.cacheService.putItem(uri, CacheState.PLAYING);
						}
					}
					// Player type 2 is the value the activity uses in all of its own PLAY intents,
					// and the audio receiver treats only type 2 as this screen's player.
					updateDownloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.trackIndex);
					updateDownloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					// startAndBind starts the service every time and binds only when the activity
					// is not already bound.
					episode.startAndBind(updateDownloadIntent);
				} else {
					episode.showStatus(CacheState.DOWNLOADED);
					if (uri != null && episode.cacheService != null && episode.playlist != null) {
						int seekTo = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (seekTo != -1) {
							episode.cacheService.putIntItem(uri, seekTo, CacheState.DOWNLOADED);
						} else {
							episode.cacheService.putItem(uri, CacheState.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// The "deleted" message replaces the status line right away.
				episode.setStatusMessage(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// The handler posts a CacheStateRunnable built on this receiver to run 4.5
					// seconds (4500 ms) later. No runnable is posted when there is no handler.
					episode.handler.postDelayed(new CacheStateRunnable(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				episode.showStatus(CacheState.CANCELLED);
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// A non-empty service message is shown as it is. An empty or missing one falls
				// back to the generic ERROR label.
				if (message != null && message.length() > 0) {
					episode.setStatusMessage("Error: " + message);
				} else {
					episode.showStatus(CacheState.ERROR);
				}
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// This action carries its URI in the FILE extra, not FROM_URI.
			String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentUri())) {
				String statusName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
				if (statusName != null) {
					// The STATUS extra must hold the exact name of a CacheState constant for
					// valueOf to resolve it.
					CacheState status = CacheState.valueOf(statusName);
					episode.showStatus(status);
					episode.updateDownloadItems();
				}
			}
		}
	}
}
