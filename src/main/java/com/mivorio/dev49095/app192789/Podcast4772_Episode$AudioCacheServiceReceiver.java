/*
 * Updates the owning episode screen when the audio cache service broadcasts a change. Every branch
 * except LOADED acts only when the broadcast's URI equals the episode's current file, so events
 * for other episodes are ignored. A matching event sets the status label, hides the download
 * progress bar once a transfer has ended, and refreshes the download menu items. A finished or
 * already-cached download either starts playback through the audio service, when the autoplay
 * extra is true, or records the downloaded state. The receiver keeps no state except the episode
 * reference, and it reads and writes that episode's package-visible fields directly.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4772_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields this receiver updates. The receiver assigns some of them,
	 * such as downloadProgress, itself.
	 */
	final Podcast4772_Episode episode;

	public Podcast4772_Episode$AudioCacheServiceReceiver(Podcast4772_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// LOADED is matched by cache file name, not by URI. It refreshes the menu items only when
		// this podcast's cache file is reloaded, because download and delete visibility depend on
		// what the cache holds.
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			if ((filename != null) && (filename.equals("Podcast4772_cache.dat"))) {
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			// The length test stops an empty extra from matching the empty string that
			// getCurrentFile returns when no playlist is loaded.
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFile()))) {
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFile()))) {
				// The bar is looked up once and kept in the episode's field. It is hidden here
				// because the transfer is over.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}		
				episode.updateDownloadItems();
				
				// With autoplay, the status and the stored state become PLAYING. A PLAY intent for
				// the current track index with player type 2 then goes through startAndBind, which
				// binds the audio service if it is not already bound. Without autoplay, the state
				// is recorded as DOWNLOADED. saveCacheState also stores the player position when
				// the audio service is bound.
				final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				if (autoplay) {
			    	final Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
			    	episode.setStatus(CacheState.PLAYING);
			    	episode.saveCacheState(fromUri, CacheState.PLAYING);
			    	playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.currentTrack);
			    	playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			    	episode.startAndBind(playIntent);
				} else {
					episode.setStatus(CacheState.DOWNLOADED);
					episode.saveCacheState(fromUri, CacheState.DOWNLOADED);
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFile()))) {
				episode.showStatus(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// This runnable runs on the episode's handler 4500 ms after the deleted status
					// is shown.
					episode.handler.postDelayed(new EpisodeCacheStateUpdater2(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFile()))) {
				episode.setStatus(CacheState.CANCELLED);
				episode.updateDownloadItems();
			}		
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFile()))) {
				final String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the generic ERROR label.
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					episode.showStatus("Error: " + errorMessage);
				} else {
					episode.setStatus(CacheState.ERROR);
				}
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			final String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			if ((file != null) && (file.length() > 0) && (file.equals(episode.getCurrentFile()))) {
				final String statusString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
				if (statusString != null) {
					// CacheState.valueOf throws if the string names no constant. Only a null
					// string is skipped.
					final CacheState status = CacheState.valueOf(statusString);
					episode.setStatus(status);
					episode.updateDownloadItems();
				}
			}
		}
	}
}
