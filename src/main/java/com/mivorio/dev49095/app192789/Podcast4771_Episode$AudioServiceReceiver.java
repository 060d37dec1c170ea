/*
 * Applies the audio service's playback broadcasts to the episode screen: play/pause buttons, seek
 * bar, time display, status line and the "go to current" menu item. A state change counts only
 * when it comes from player type 2, the playlist's current index equals the shown track index, and
 * the broadcast item is the same as the playlist's current item. Otherwise the screen is reset to
 * an idle look. Position updates move the seek bar and are also stored in the cache service, so
 * the position can be restored when the episode is shown again.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4771_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4771_Episode episode;
	
	public Podcast4771_Episode$AudioServiceReceiver(Podcast4771_Episode podcast4771_Episode) {
		super();
		episode = podcast4771_Episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
			// All five conditions must hold. For example, when the service plays track 4 while the
			// screen shows track 2, the else branch resets the progress and shows the play button.
			boolean currentTrack = playerType == 2 && 
					episode.playlist != null &&
					item != null &&
					episode.playlist.getCurrentIndex() == episode.trackIndex &&
					item.isSameItem(episode.playlist.getCurrentItem());
			if (currentTrack) {
				PlayerState playerState = PlayerState.valueOf(state);
				// The pause button is shown only in the Playing state. Every other state shows the
				// play button.
				episode.updateButtons(playerState == PlayerState.Playing);
				if (playerState == PlayerState.Playing) {
					episode.refreshPlaybackUi();
					episode.showTimeSteadily();
					// resolveStatus prefers the cache's own state (for example DOWNLOADED) and
					// uses PLAYING only when the cache has no state for this URI.
					episode.showStatus(episode.resolveStatus(episode.getCurrentUri(), CacheState.PLAYING));
				} else if (playerState == PlayerState.Paused) {
					// Paused makes the time blink. Every other state stops the blinking through
					// showTimeSteadily.
					episode.blinkTime();
					episode.showStatus(CacheState.PAUSED);
				} else if (playerState == PlayerState.Stopped) {
					episode.resetProgress();
					episode.showTimeSteadily();
					episode.showStatus(episode.resolveStatus(episode.getCurrentUri(), CacheState.STOPPED));
				} else if (playerState == PlayerState.Preparing) {
					episode.showTimeSteadily();
					if (episode.playlist != null) {
						AudioItem item2 = episode.playlist.getItem(episode.trackIndex);
						// The "buffering" text appears only for a downloadable item the cache has
						// not loaded; it is skipped when the file plays from the cache.
						if (item2 != null && item2.isDownloadable() && (episode.cacheService == null || !episode.cacheService.isLoaded(item2.getUri()))) {
							episode.setStatusMessage(episode.getString(R.string.buffering));
						}
					}
				}
				// The state is parsed a second time here; it refreshes the "go to current" item
				// only while playing.
				boolean playing = PlayerState.valueOf(state) == PlayerState.Playing;
				if (playing) {
					episode.updateGotoItem();
				}
			} else {
				episode.resetProgress();
				episode.updateButtons(false);
				episode.showTimeSteadily();
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			// isCurrentFile rejects null and empty names, so a broadcast without FILE does
			// nothing.
			if (episode.isCurrentFile(file)) {
				int position = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);
					// The position is in milliseconds and is formatted by formatMillis. For
					// example, 65000 would be shown as one minute and five seconds.
					episode.setCurrentTime(FormatUtils.formatMillis(position));
				}
				if (episode.cacheService != null) {
					// Storing the position keyed by file lets refreshPlaybackUi and
					// updateProgressFor restore it later.
					episode.cacheService.putInt(file, position);
				}
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// now-playing text is not shown on this screen
		} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
			int newTrackIndex = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
			// The screen follows the player to the new track only when the index differs. A
			// missing extra gives -1.
			if (newTrackIndex != episode.trackIndex) {
				episode.showTrack(newTrackIndex);
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the audio service is bound.
			if (episode.audioService != null) {
				episode.showStatus(CacheState.ERROR);
			}
		}
	}
}
