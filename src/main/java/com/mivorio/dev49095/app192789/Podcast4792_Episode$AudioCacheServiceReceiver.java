/*
 * Reacts to the audio cache service's broadcasts for one episode screen by updating its status
 * line, download bar and menu items, and by writing the track's state back into the cache. Every
 * action except LOADED first compares a file extra in the broadcast with the episode's current
 * file, so events about other tracks are ignored. The receiver works directly on the activity's
 * package-private fields (downloadProgress, audioCache, playlist, audioService, handler,
 * trackIndex), so it only makes sense while that activity is alive; the activity registers it in
 * onStart and unregisters it in onStop. When a DOWNLOADED or ALREADY_IN_CACHE broadcast carries
 * the autoplay flag, the receiver sends a PLAY intent back to the audio service.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4792_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields every callback reads and changes; set once by the
	 * constructor.
	 */
	final Podcast4792_Episode episode;
	
	public Podcast4792_Episode$AudioCacheServiceReceiver(Podcast4792_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		// LOADED compares its FILENAME extra with the cache file name that the activity saves in
		// onStop, not with a track URI, so only loading that cache file refreshes the menu.
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			// The cache has been loaded
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			if (fileName != null && fileName.equals("Podcast4792_cache.dat")) {
				// Update menu items since they depend on the state of the cache
				episode.refreshMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// While a download runs, only the menu is refreshed, so the download and cancel
			// entries can follow the cache state.
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
				episode.refreshMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
				
				// The bar is looked up lazily and kept in the activity field it shares with
				// FileDownloaderReceiver; if the layout has no such view, the hide step is
				// skipped.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				episode.refreshMenuItems();
				
				// AUTOPLAY defaults to false, so a broadcast without it only marks the file as
				// downloaded.
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				if (autoPlay) {
					final Intent play = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					
					// Status
					episode.setStatusText(CacheState.PLAYING);
					
					// Cache
					if (fileName != null && episode.audioCache != null && episode.playlist != null) {
						// Stores the service position together with the new state so that playback
						// can resume there; -1 here means no bound service, and then only the
						// state is stored. Example: a bound service at 73000 ms gives
						// putIntItem(file, 73000, PLAYING).
						int seek = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (seek != -1) {
							episode.audioCache.putIntItem(fileName, seek, CacheState.PLAYING);
						} else {
							episode.audioCache.putItem(fileName, CacheState.PLAYING);
						}
					}
					
					// Playback
					play.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.trackIndex);
					play.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					// Starts the service and binds to it if the activity is not bound yet.
					episode.startAudioService(play);
				} else {
					// Status
					episode.setStatusText(CacheState.DOWNLOADED);
					
					// Cache
					if (fileName != null && episode.audioCache != null && episode.playlist != null) {
						// Same position-or-state storage as the autoplay branch, but with
						// DOWNLOADED.
						int seek = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (seek != -1) {
							episode.audioCache.putIntItem(fileName, seek, CacheState.DOWNLOADED);
						} else {
							episode.audioCache.putItem(fileName, CacheState.DOWNLOADED);
						}
					}
				}
			}			
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
				// Shows the deletion message, then runs a runnable built from this receiver 4500
				// ms (4.5 s) later on the activity's main-thread handler.
				episode.setStatusMessage(context.getString(R.string.status_deleted));				
				if (episode.handler != null) {
					episode.handler.postDelayed(new EpisodeCacheStateRunnable(this), 4500);
				}
				
				// The activity serves as the toast's context.
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
				
				episode.setStatusText(CacheState.CANCELLED);				
				episode.refreshMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
				
				final String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				
				if (errorMessage != null && errorMessage.length() > 0) {
					// A non-empty ERROR_MESSAGE is shown as is after "Error: "; an empty or
					// missing one falls back to the ERROR state's label.
					episode.setStatusMessage("Error: " + errorMessage);
				} else {
					episode.setStatusText(CacheState.ERROR);
				}
				episode.refreshMenuItems();
			}				
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE names its file in the FILE extra instead of FROM_URI.
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
				
				final String stateStr = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
				if (stateStr != null) {
					
					// STATUS must be the exact name of a CacheState constant, because Enum.valueOf
					// throws IllegalArgumentException for any other string.
					CacheState state = CacheState.valueOf(stateStr);
					
					episode.setStatusText(state);
					episode.refreshMenuItems();
				}				
			}
		}
	}
}
