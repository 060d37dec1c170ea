/*
 * Turns audio cache service broadcasts into updates on the episode screen it was built with.
 * onReceive matches the intent action and reads the file URL extra, which is FROM_URI for most
 * actions and FILE for STATUS_CHANGE. It ignores any event whose URL differs from the episode's
 * getCurrentFileUrl(), so only the displayed track's status line, progress bar and menus react. A
 * finished or already-cached download also records the new cache state and, when AUTOPLAY is set,
 * starts playback through the episode. All state it touches lives on the episode; the receiver
 * keeps only that reference.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4770_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose package-private fields and helpers every branch reads and changes; set once
	 * in the constructor, which the activity calls in onStart just before registering this
	 * receiver.
	 */
	final Podcast4770_Episode episode;
	
	public Podcast4770_Episode$AudioCacheServiceReceiver(Podcast4770_Episode episode) {
		super();
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// LOADED is matched by cache file name, not by URL: only the name the episode saves its
		// cache under in onStop leads to a menu refresh, since the loaded cache decides which
		// download and delete items apply.
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			if (filename != null && filename.equals("Podcast4770_cache.dat")) { //$NON-NLS-1$
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			final String fileUrl = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			// An absent or empty URL is dropped; the equals test against the current URL then
			// limits the update to the displayed track.
			if (fileUrl != null && fileUrl.length() > 0) {
				if (fileUrl.equals(episode.getCurrentFileUrl())) {
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String fileUrl = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileUrl != null && fileUrl.length() > 0) {
				// For the displayed track the progress bar is hidden (looked up once and then kept
				// on the episode), menus are refreshed and the new cache state is recorded.
				if (fileUrl.equals(episode.getCurrentFileUrl())) {
					// Hide progress
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					
					// Update menu
					episode.updateMenuItems();
					
					// Start playback if requested
					final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					// With AUTOPLAY the state is recorded as PLAYING and a PLAY intent for the
					// current track is sent; without it the state is recorded as DOWNLOADED.
					if (autoPlay) {
						final Intent streamIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						episode.setStatusText(CacheState.PLAYING);
						if (episode.audioCacheService != null && episode.playlist != null) {
							// A bound audio service supplies its playback position, stored
							// together with the state through putIntItem; -1 stands for no service
							// and stores the state alone. For example, a position of 30000 records
							// (url, 30000, PLAYING).
							int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (position != -1)
								episode.audioCacheService.putIntItem(fileUrl, position, CacheState.PLAYING);
							else
								episode.audioCacheService.putItem(fileUrl, CacheState.PLAYING);
						}
						streamIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.currentTrack);
						streamIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						// startAndBindService starts the audio service and binds it only if not
						// yet bound, so playback can begin before the episode has connected.
						episode.startAndBindService(streamIntent);
					} else {
						episode.setStatusText(CacheState.DOWNLOADED);
						if (episode.audioCacheService != null && episode.playlist != null) {
							int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (position != -1)
								episode.audioCacheService.putIntItem(fileUrl, position, CacheState.DOWNLOADED);
							else
								episode.audioCacheService.putItem(fileUrl, CacheState.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			final String fileUrl = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileUrl != null && fileUrl.length() > 0) {
				if (fileUrl.equals(episode.getCurrentFileUrl())) {
					episode.setStatusMessage(context.getString(R.string.status_deleted));
					// Run the follow-up task after 4.5 seconds
					if (episode.handler != null)
						episode.handler.postDelayed(new EpisodeCacheReceiverUpdateTask(this), 4500);
					
					// The toast uses the episode as its context and the receiver's context only to
					// look up the string.
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String fileUrl = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileUrl != null && fileUrl.length() > 0) {
				if (fileUrl.equals(episode.getCurrentFileUrl())) {
					episode.setStatusText(CacheState.CANCELLED);
					
					// Update menu
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
			final String fileUrl = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileUrl != null && fileUrl.length() > 0) {
				if (fileUrl.equals(episode.getCurrentFileUrl())) {
					final String errorMsg = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
					// A non-empty ERROR_MESSAGE is shown after "Error: "; otherwise the generic
					// ERROR label of CacheState is shown.
					if (errorMsg != null && errorMsg.length() > 0)
						episode.setStatusMessage("Error: " + errorMsg); //$NON-NLS-1$
					else
						episode.setStatusText(CacheState.ERROR);
					
					// Update menu
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries its URL in the FILE extra rather than in FROM_URI.
			final String fileUrl = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			if (fileUrl != null && fileUrl.length() > 0) {
				if (fileUrl.equals(episode.getCurrentFileUrl())) {
					final String stateString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
					if (stateString != null) {
						// STATUS must be the exact name of a CacheState constant; any other
						// non-null string makes valueOf throw IllegalArgumentException.
						final CacheState state = CacheState.valueOf(stateString);
						episode.setStatusText(state);
						
						// Update menu
						episode.updateMenuItems();
					}
				}
			}
		}
	}
}
