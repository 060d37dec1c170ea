/*
 * Turns cache-service broadcasts into updates on the owning episode screen: its status line, its
 * download progress bar and its download, cancel and delete menu entries. LOADED is matched on a
 * cache file name. Every other branch ignores intents whose URI extra differs from the URL of the
 * track now on screen, so events for other episodes change nothing. On DOWNLOADED or
 * ALREADY_IN_CACHE it also records the new cache state together with the player position, and if
 * AUTOPLAY is set it starts playback through the activity's startAudio. The receiver reads and
 * writes the activity's package-visible fields directly, so their values depend on where the
 * activity is in its bind and unbind cycle.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4765_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity given at construction; every branch reads or changes its fields and calls its
	 * methods.
	 */
	final Podcast4765_Episode episode;
	
	public Podcast4765_Episode$AudioCacheServiceReceiver(Podcast4765_Episode activity) {
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED compares the FILENAME extra with the file that onStop saves the cache to. Only
		// that cache file being loaded refreshes the menu entries, which depend on what the cache
		// reports as loaded.
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			if (filename != null && filename.equals("Podcast4765_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			// Comparing with getCurrentFileUrl limits the refresh to downloads of the episode
			// shown on screen.
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUrl())) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUrl())) {
				// The bar is found lazily and kept in the activity field, so later broadcasts
				// reuse it without another view lookup.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					// The file is complete, so the bar is hidden whether the download just
					// finished or the file was already cached.
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
				// AUTOPLAY defaults to false, so an intent without the extra only marks the
				// episode as downloaded.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				if (autoplay) {								
					Intent play = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					episode.setStatus(CacheState.PLAYING);
					if (uri != null && episode.audioCacheService != null && episode.playlist != null) {
						// Stores the position along with the state while the audio service is
						// bound, and -1 stands for no service. For example, if the service reports
						// 42000, putIntItem(uri, 42000, PLAYING) runs; with no service, putItem
						// stores the state alone.
						int seekTo = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (seekTo != -1) {
							episode.audioCacheService.putIntItem(uri, seekTo, CacheState.PLAYING);
						} else {
							episode.audioCacheService.putItem(uri, CacheState.PLAYING);
						}
					}
					// These are the same track index and player-type extras that startPlayback
					// puts on its PLAY intents. No SEEK_TO extra is added on this path.
					play.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.currentTrack);
					play.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
							
					// startAudio starts the service and binds to it only if no binding exists yet.
					// If already bound, it just resyncs the seek bar.
					episode.startAudio(play);
				} else {
					// Without autoplay the episode is only marked DOWNLOADED, with the same
					// position-or-state bookkeeping as the autoplay branch.
					episode.setStatus(CacheState.DOWNLOADED);
					if (uri != null && episode.audioCacheService != null && episode.playlist != null) {
						int seekTo = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (seekTo != -1) {							
							episode.audioCacheService.putIntItem(uri, seekTo, CacheState.DOWNLOADED);							
						} else {
							episode.audioCacheService.putItem(uri, CacheState.DOWNLOADED);							
						}
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUrl())) {
				// The deleted message shows at once. The runnable posted on the activity handler
				// is scheduled to run 4500 ms later.
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					episode.handler.postDelayed(new EpisodeStateUpdater(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUrl())) {
				episode.setStatus(CacheState.CANCELLED);
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUrl())) {
				String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// A non-empty message from the service is shown in place of the generic ERROR
				// label.
				if (message != null && message.length() > 0) {
					episode.setStatusText("Error: " + message);
				} else {
					episode.setStatus(CacheState.ERROR);
				}
				// The menu is refreshed so download entries can reappear after the failure.
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries the URI in the FILE extra rather than FROM_URI.
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUrl())) {
				String statusString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
				if (statusString != null) {
					// STATUS must be the exact name of a CacheState constant, because valueOf
					// throws IllegalArgumentException for any other string.
					CacheState status = CacheState.valueOf(statusString);
					episode.setStatus(status);
					episode.updateMenuItems();
				}
			}
		}
	}
}
