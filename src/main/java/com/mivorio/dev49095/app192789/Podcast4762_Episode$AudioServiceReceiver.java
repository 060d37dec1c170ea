/*
 * Translates audio-service broadcasts into updates of the owning episode screen's play/pause
 * buttons, time display, status line and seek bar. A STATE_CHANGED event counts only when it comes
 * from player type 2 and the playlist's current index is the shown track, with the broadcast item
 * equal to that playlist item. Any other state change resets the display to a stopped look.
 * Position updates for the shown file move the seek bar and store the position in the cache
 * service, where the episode's restoreProgress later reads it back.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4762_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4762_Episode episode;

	public Podcast4762_Episode$AudioServiceReceiver(Podcast4762_Episode podcast) {
		this.episode = podcast;
	}

	/**
	 * A null or unknown state name gives null, which makes onReceive drop the broadcast.
	 */
	private static PlayerState parseState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
			PlayerState state = parseState(stateName);
			if (state == null) {
				return;
			}
			int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
			AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");

			// Example: shown track 3, playlist current index 3 and a broadcast item equal to that
			// playlist item counts as a match. If the playlist's current index has moved to 4, the
			// index test fails and the else branch resets the display.
			boolean samePlaylist = (playerType == 2 && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.currentTrack && item.isSameItem(episode.playlist.getCurrentItem()));

			if (samePlaylist) {
				episode.setPlayingButtons(state == PlayerState.Playing);
				if (state == PlayerState.Playing) {
					episode.refreshPlaybackProgress();
					episode.showTimeSteadily();
					episode.updateStatus(episode.resolveState(episode.getCurrentUrl(), CacheState.PLAYING));
				} else if (state == PlayerState.Paused) {
					episode.blinkTime();
					episode.updateStatus(CacheState.PAUSED);
				} else if (state == PlayerState.Stopped) {
					episode.resetProgress();
					episode.showTimeSteadily();
					episode.updateStatus(episode.resolveState(episode.getCurrentUrl(), CacheState.STOPPED));
				} else if (state == PlayerState.Preparing) {
					episode.showTimeSteadily();
					if (episode.playlist != null) {
						AudioItem preparing = episode.playlist.getItem(episode.currentTrack);
						if (preparing != null && preparing.isDownloadable()) {
							// Buffering text appears only for a downloadable item that the bound
							// cache service does not hold. Cached or non-downloadable items keep
							// the previous status.
							boolean cacheReady = (episode.audioCacheService != null && episode.audioCacheService.isCached(preparing.getUri()));
							if (!cacheReady) {
								episode.setStatusText(episode.getString(R.string.buffering));
                            }
						}
					}
				}
				if (state == PlayerState.Playing) {
					episode.updateGotoTrackVisibility();
                }
			} else {
				// Another player or track; reset the display.
				episode.resetProgress();
				episode.setPlayingButtons(false);
				episode.showTimeSteadily();
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			if (episode.isCurrentFile(file)) {
				int seekPos = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);

				// getSeekBar() caches the view in episode.seekBar, which is why the field can be
				// used directly after the check.
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekPos);
					episode.setCurrentTimeText(FormatUtils.formatMillis(seekPos));
				}

				if (episode.audioCacheService != null) {
					episode.audioCacheService.putInt(file, seekPos);
				}
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to do for now-playing text.
		} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
			// -1 is the fallback when the extra is missing. showTrack runs only when the index
			// differs from the shown track.
			int track = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
			if (track != episode.currentTrack) {
				episode.showTrack(track);
            }
        } else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
            // Playback errors change the status line only while the service is bound.
            if (episode.audioService != null) {
                episode.updateStatus(CacheState.ERROR);
            }
        }
    }
}
