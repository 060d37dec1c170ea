/*
 * Listens for audio-cache broadcasts and reflects them in the owning Podcast4762_Episode screen.
 * Every action except LOADED is ignored unless a URI extra (FROM_URI, or FILE for STATUS_CHANGE)
 * equals the episode's getCurrentUrl(), so events for other tracks leave the screen alone.
 * Download outcomes hide the progress bar and refresh the download menu items. They also write the
 * new state, plus the playback position when the audio service is bound, back into the episode's
 * audioCacheService. With AUTOPLAY set, completion also starts playback through
 * episode.startAndBind. The receiver keeps no state of its own and works directly on the episode's
 * package-private fields.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4762_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast4762_Episode episode;

	public Podcast4762_Episode$AudioCacheServiceReceiver(Podcast4762_Episode podcast) {
		this.episode = podcast;
	}

	/**
	 * Maps a broadcast status name to a CacheState by enum constant name. An unknown name yields
	 * null instead of an exception, so STATUS_CHANGE simply ignores it.
	 */
	private static CacheState parseStatus(String name) {
		try {
			return CacheState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			// LOADED carries a file name rather than a URI. Only the cache file name that the
			// episode saves in onStop triggers a menu refresh.
			if (filename != null && filename.equals("Podcast4762_cache.dat")) {
				episode.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {

                // The progress bar is looked up lazily and cached on the episode, where the
                // file-downloader receiver uses it too. The null check after the lookup keeps a
                // layout without the bar working.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenuItems();

                // AUTOPLAY defaults to false, so a completion without the extra only records
                // DOWNLOADED.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				if (autoplay) {
					Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					episode.updateStatus(CacheState.PLAYING);
					if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
						// -1 means no position. It stays -1 while the audio service is unbound,
						// and then putItem stores only the state, without a position.
						int progress = -1;
						if (episode.audioService != null) {
							progress = episode.audioService.getPosition();
                        }
						if (progress != -1) {
							episode.audioCacheService.putIntItem(fromUri, progress, CacheState.PLAYING);
						} else {
							episode.audioCacheService.putItem(fromUri, CacheState.PLAYING);
                        }
					}
					// The play request names the shown track and player type 2. The audio receiver
					// requires that same type before it treats a state change as belonging to this
					// screen.
					playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.currentTrack);
					playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					episode.startAndBind(playIntent);
				} else {
					episode.updateStatus(CacheState.DOWNLOADED);
					if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
						int progress = -1;
						if (episode.audioService != null) {
							progress = episode.audioService.getPosition();
                        }
						if (progress != -1) {
							episode.audioCacheService.putIntItem(fromUri, progress, CacheState.DOWNLOADED);
						} else {
							episode.audioCacheService.putItem(fromUri, CacheState.DOWNLOADED);
                        }
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// The posted StateUpdateRunnable, built from this receiver, runs 4500 ms later
					// on the episode's handler, so the deleted message stays visible until then.
					episode.handler.postDelayed(new StateUpdateRunnable(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.updateStatus(CacheState.CANCELLED);
				episode.updateDownloadMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// A non-empty message is shown verbatim after "Error: ". Otherwise updateStatus
				// shows the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText("Error: " + errorMessage);
				} else {
					episode.updateStatus(CacheState.ERROR);
                }
				episode.updateDownloadMenuItems();
			}
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			// A missing FILE or STATUS extra, or an unknown status name, leaves the screen as it
			// is.
			if (file != null && file.length() > 0) {
				if (file.equals(episode.getCurrentUrl())) {
					String statusVal = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
					if (statusVal != null) {
						CacheState status = parseStatus(statusVal);
						if (status != null) {
							episode.updateStatus(status);
							episode.updateDownloadMenuItems();
						}
					}
				}
			}
        }
    }
}
