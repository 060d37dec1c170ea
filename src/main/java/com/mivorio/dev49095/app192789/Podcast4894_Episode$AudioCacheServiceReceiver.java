/*
 * Turns broadcasts from the audio cache service into screen updates on the Podcast4894_Episode
 * activity it was built with. onReceive branches on the intent action. Every branch except LOADED
 * compares a URI or file extra with the episode's getCurrentPath, so broadcasts about other tracks
 * are ignored. Depending on the action it refreshes the cache menu, sets the status text, hides
 * the download progress bar and stores the cache state and position for the URI. For an autoplay
 * download it sends a PLAY intent through the episode's sendToService. It reads and writes the
 * episode's package-visible fields directly: downloadProgress, cacheService, audioService,
 * playlist, handler and trackIndex.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Responsible for feeding back on progress from the audio cache service.
 */
public class Podcast4894_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and service references every branch reads and updates; it is set
	 * once in the constructor.
	 */
	final Podcast4894_Episode episode;

	public Podcast4894_Episode$AudioCacheServiceReceiver(Podcast4894_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A loaded cache file counts only when its name equals CACHE_FILENAME, the name the
		// activity passes to saveCache in onStop; other file names are ignored.
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			if (filename != null && filename.equals(Podcast4894_Episode.CACHE_FILENAME)) {
				episode.updateCacheMenu();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			// A missing or empty URI is rejected before the comparison, so a broadcast without
			// FROM_URI never matches the shown track.
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					episode.updateCacheMenu();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					// The progress bar is looked up lazily and kept in the shared field; the
					// second null check covers a layout without that view.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateCacheMenu();
					// AUTOPLAY defaults to false, so a finished download without the extra only
					// marks the track as DOWNLOADED.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);

					if (autoplay) {
						Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						episode.setStatus(CacheState.PLAYING);
						if (fromUri != null && episode.cacheService != null) {
							if (episode.playlist != null) {
								// The position comes from the audio service when it is bound; -1
								// stands for an unbound service, and then putItem stores only the
								// state.
								int currentPosition;
								if (episode.audioService != null) {
									currentPosition = episode.audioService.getPosition();
								} else {
									currentPosition = -1;
								}
								if (currentPosition != -1) {
									episode.cacheService.putIntItem(fromUri, currentPosition, CacheState.PLAYING);
								} else {
									episode.cacheService.putItem(fromUri, CacheState.PLAYING);
								}
							}
						}
						// The PLAY intent names the shown track by index with player type 2;
						// sendToService also binds the audio service if it is not yet bound.
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.trackIndex);
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						episode.sendToService(playIntent);
					} else {
						// Without autoplay the same position bookkeeping runs, but the state shown
						// and stored is DOWNLOADED.
						episode.setStatus(CacheState.DOWNLOADED);
						if (fromUri != null && episode.cacheService != null) {
							if (episode.playlist != null) {
								int currentPosition;
								if (episode.audioService != null) {
									currentPosition = episode.audioService.getPosition();
								} else {
									currentPosition = -1;
								}
								if (currentPosition != -1) {
									episode.cacheService.putIntItem(fromUri, currentPosition, CacheState.DOWNLOADED);
								} else {
									episode.cacheService.putItem(fromUri, CacheState.DOWNLOADED);
								}
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					episode.setStatusMessage(context.getString(R.string.status_deleted));
					if (episode.handler != null) {
						// The deleted message stays in the status text until
						// DeletedStatusResetTask runs 4500 ms later on the activity's handler;
						// without a handler no reset is scheduled.
						episode.handler.postDelayed(new DeletedStatusResetTask(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					episode.setStatus(CacheState.CANCELLED);
					episode.updateCacheMenu();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentPath())) {
					String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
					// A non-empty message from the service is shown after "Error: "; otherwise the
					// generic ERROR label is used.
					if (message != null && message.length() > 0) {
						episode.setStatusMessage("Error: " + message);
					} else {
						episode.setStatus(CacheState.ERROR);
					}
					episode.updateCacheMenu();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE identifies the track through the FILE extra rather than FROM_URI.
			String currentFile = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			if (currentFile != null && currentFile.length() > 0) {
				if (currentFile.equals(episode.getCurrentPath())) {
					String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
					if (state != null) {
						// STATUS must be the exact name of a CacheState constant, or valueOf
						// throws IllegalArgumentException.
						CacheState cacheState = CacheState.valueOf(state);
						episode.setStatus(cacheState);
						episode.updateCacheMenu();
					}
				}
			}
		}

	}
}
