/*
 * Turns playback-service broadcasts into changes to the episode screen's buttons, seek bar, time
 * display and status line. STATE_CHANGED is applied only when it comes from player type 2 and
 * names the item at the playlist's current index, and that index must also be the track on screen.
 * Otherwise the screen falls back to a stopped look. POSITION_CHANGED moves the seek bar and
 * stores the position in the cache service, where updateCacheProgress and syncSeekBar later read
 * it back. TRACK_CHANGED redraws the screen for the new index through showTrack.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4765_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast4765_Episode episode;
	
	public Podcast4765_Episode$AudioServiceReceiver(Podcast4765_Episode activity) {
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
			String playerState = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
			// All of these must hold: the event comes from player type 2, a playlist is loaded,
			// the playlist's current index equals the shown track, and the broadcast item matches
			// the playlist's current item. For example, with track 3 playing and track 3 shown,
			// the event is applied. If the user is browsing track 5 while track 3 plays, the else
			// branch resets the screen.
			if (playerType == 2 && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.currentTrack && item.isSameItem(episode.playlist.getCurrentItem())) {
				// Enum.valueOf throws if the STATE extra is missing or is not a PlayerState name.
				PlayerState playerStateEnum = PlayerState.valueOf(playerState);
				episode.updateButtons(playerStateEnum == PlayerState.Playing);
				if (playerStateEnum == PlayerState.Playing) {
					episode.syncSeekBar();
					episode.showTimeSteadily();
					// resolveStatus lets a cache state such as DOWNLOADED replace the plain
					// PLAYING label. PLAYING is used only when the cache has no entry.
					episode.setStatus(episode.resolveStatus(episode.getCurrentFileUrl(), CacheState.PLAYING));
				} else if (playerStateEnum == PlayerState.Paused) {
					// Pausing makes the time display blink, while the states that call
					// showTimeSteadily stop the blinking.
					episode.blinkTime();
					episode.setStatus(CacheState.PAUSED);
				} else if (playerStateEnum == PlayerState.Stopped) {
					episode.resetProgress();
					episode.showTimeSteadily();
					episode.setStatus(episode.resolveStatus(episode.getCurrentFileUrl(), CacheState.STOPPED));
				} else if (playerStateEnum == PlayerState.Preparing) {
					// While the player prepares, buffering is shown only for downloadable items
					// that are not in the cache. Cached items keep their current status.
					episode.showTimeSteadily();					
					if (episode.playlist != null) {
						AudioItem i = episode.playlist.getItem(episode.currentTrack);
						if (i != null && i.isDownloadable()) {
							if (episode.audioCacheService != null && episode.audioCacheService.isLoaded(i.getUri())) {
								// Leave status as is
							} else {
								episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}

				// The go-to-current-track menu entry is re-evaluated only once playback actually
				// starts.
				if (PlayerState.valueOf(playerState) == PlayerState.Playing) {
					episode.updateMenuVisibility();
				}
			} else {
				// Used for events from another player or for a track that is not the one shown.
				episode.resetProgress();
				episode.updateButtons(false);
				episode.showTimeSteadily();
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			if (episode.isCurrentFile(file)) {
				// The position uses the seek bar's units, milliseconds, because showTrack sets the
				// bar's maximum to the duration in seconds times 1000.
				int position = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
				
				if (episode.getSeekBar() != null) {					
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(FormatUtils.formatMillis(position));
				}
				if (episode.audioCacheService != null) {
					// Saves the resume position per file, so the seek bar can be restored when the
					// track is shown again.
					episode.audioCacheService.putInt(file, position);
				}
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			
		} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
			// -1 is the default when the extra is missing. Only an index different from the shown
			// one triggers a redraw.
			int track = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
			if (track != episode.currentTrack) {
				episode.showTrack(track);
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
			// The error is shown only while the audio service is bound.
			if (episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
		}
	}
}
