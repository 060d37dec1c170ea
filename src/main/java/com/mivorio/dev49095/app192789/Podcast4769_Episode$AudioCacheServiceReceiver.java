/*
 * Keeps the episode screen in step with broadcasts from the audio cache service: its status text,
 * its download progress bar and its download menu. Every action except LOADED is ignored unless
 * its path extra equals the episode's current file, so broadcasts about other episodes change
 * nothing here. A finished or already-cached download records the new cache state, with the player
 * position when one is known. It can also start playback of the shown track when the broadcast
 * asks for autoplay. The receiver reads and writes the episode's package-private fields directly,
 * so it depends on the episode keeping those fields current.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4769_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen that every branch updates; it is set once in the constructor.
     */
    final Podcast4769_Episode episode;

    public Podcast4769_Episode$AudioCacheServiceReceiver(Podcast4769_Episode podcast4769_Episode) {
        super();
        episode = podcast4769_Episode;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED carries a cache file name rather than a track path, and only the name that the
        // episode saves in onStop leads to a menu refresh.
        if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheFilename = intent.getStringExtra(
                    "com.mivorio.dev49095.app192789.extra.FILENAME");
            if (cacheFilename != null && cacheFilename.equals(
                    "Podcast4769_cache.dat")) {
                episode.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        	String path = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
        	// A missing or empty path is dropped before the comparison, so a broadcast without
        	// FROM_URI can never match the current file, even when getCurrentFile returns an empty
        	// string.
        	if (path != null && path.length() > 0) {
	        	if (path.equals(episode.getCurrentFile())) {
	        		episode.updateDownloadMenu();
	        	}
        	}
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (path != null && path.length() > 0) {
				if (path.equals(episode.getCurrentFile())) {
					// The progress bar is looked up lazily and the reference is kept on the
					// episode; if the layout has no such view it stays null and hiding is skipped.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadMenu();
					// AUTOPLAY defaults to false, so a broadcast without the extra only marks the
					// file as DOWNLOADED and does not start playback.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					if (autoplay) {
						Intent autoplayIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						episode.setStatus(CacheState.PLAYING);
						if (path != null && episode.audioCacheService != null && episode.playlist != null) {
    	                    // A value of -1 means no position is known; it stays -1 while the
    	                    // audio service is unbound, and the item is then stored with its state
    	                    // alone instead of with a position.
    	                    int position = -1;
							if (episode.audioService != null) {
								position = episode.audioService.getPosition();
							}
    	                    if (position != -1) {
		                    	episode.audioCacheService.putIntItem(path, position, CacheState.PLAYING);
    	                    } else {
		                    	episode.audioCacheService.putItem(path, CacheState.PLAYING);
	                    	}
	                    }
						// Track index and player type 2 are the same extras playWithMode sends, so
						// the audio service plays the shown track; startAndBind also binds to the
						// service if it is not bound yet.
						autoplayIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.trackIndex);
			            autoplayIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			            episode.startAndBind(autoplayIntent);
					} else {
						episode.setStatus(CacheState.DOWNLOADED);
						if (path != null && episode.audioCacheService != null && episode.playlist != null) {
							int position = -1;
							if (episode.audioService != null) {
								position = episode.audioService.getPosition();
							}
    	                    if (position != -1) {
		                    	episode.audioCacheService.putIntItem(path, position, CacheState.DOWNLOADED);
    	                    } else {
		                    	episode.audioCacheService.putItem(path, CacheState.DOWNLOADED);
    	                    }
	                    }
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (path != null && path.length() > 0) {
				if (path.equals(episode.getCurrentFile())) {
					// The deleted message is shown, the runnable built from this receiver is
					// posted to run 4500 ms later, and a long toast reports the deletion as well.
					episode.setStatusText(context.getString(R.string.status_deleted));
					if (episode.handler != null) {
						episode.handler.postDelayed(new StatusResetRunnable(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),
							Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (path != null && path.length() > 0) {
				if (path.equals(episode.getCurrentFile())) {
					episode.setStatus(CacheState.CANCELLED);
					episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (path != null && path.length() > 0) {
				if (path.equals(episode.getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
					// A non-empty message from the service is shown after "Error: "; a missing or
					// empty one falls back to the generic ERROR label through setStatus.
					if (errorMessage != null && errorMessage.length() > 0) {
						episode.setStatusText("Error: " + errorMessage);
					} else {
						episode.setStatus(CacheState.ERROR);
					}
					episode.updateDownloadMenu();
				}
			}
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        	// STATUS_CHANGE identifies the track with the FILE extra instead of FROM_URI, and it
        	// carries the new state as the name of a CacheState constant.
        	String currentFile = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
        	if (currentFile != null && currentFile.length() > 0) {
	        	if (currentFile.equals(episode.getCurrentFile())) {
					String actionState = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
					if (actionState != null) {
						// valueOf throws IllegalArgumentException for a name that is not a
						// CacheState constant, and nothing here catches it.
						CacheState state = CacheState.valueOf(actionState);
						episode.setStatus(state);
						episode.updateDownloadMenu();
					}
        		}
        	}
        }
    }
}
