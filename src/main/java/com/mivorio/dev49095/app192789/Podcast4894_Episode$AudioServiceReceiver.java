/*
 * Keeps the episode screen's playback controls, seek bar and status in step with broadcasts from
 * the audio service. onReceive branches on the action. State changes go through applyState,
 * position changes move the seek bar and store the position in the cache service, and a track
 * change reloads the screen through the episode's loadTrack. applyState acts only when the
 * service's current item is the track on screen; otherwise it resets the progress and shows the
 * play button.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to receive notifications from the AudioService.
 */
public class Podcast4894_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4894_Episode episode;

	public Podcast4894_Episode$AudioServiceReceiver(Podcast4894_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
			// Only player type 2, the value this activity puts in its own START and PLAY intents,
			// is applied; any other type resets the controls through applyState's else branch.
			if (playerType == 2) {
				applyState(item, state);
			} else {
				applyState(null, null);
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			// isCurrentFile rejects null or empty paths, so a broadcast without FILE changes
			// nothing.
			if (episode.isCurrentFile(file)) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// getSeekBar fills the seekBar field, so the field can be used directly here.
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime(FormatUtils.formatMillis(seekPosition));
				}
				if (episode.cacheService != null) {
					// The stored position is what syncSeekBar and updateProgress show for this
					// track when the service is not playing it.
					episode.cacheService.putInt(file, seekPosition);
				}
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to update on this screen.
		} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
			int newTrackIndex = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
			// Only a different index reloads the screen; loadTrack does nothing when the playlist
			// has no item at the index.
			if (newTrackIndex != episode.trackIndex) {
				episode.loadTrack(newTrackIndex);
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the audio service is bound.
			if (episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
		}
	}


	/**
	 * Updates the playback controls and status for the shown track, or resets them when the
	 * item is not the shown track.
	 *
	 * @param item  the audio item the service is playing, or null
	 * @param state the name of the player state
	 */
	private void applyState(AudioItem item, String state) {
		// All four checks must pass: a playlist exists, an item was sent, the playlist's current
		// index is the shown track, and the item matches the playlist's current item.
		if (episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.trackIndex && item.isSameItem(episode.playlist.getCurrentItem())) {
			// state must name a PlayerState constant; valueOf throws for null or an unknown name.
			PlayerState currentState = PlayerState.valueOf(state);
			episode.setPlaybackControls(currentState == PlayerState.Playing);
			if (currentState == PlayerState.Playing) {
				episode.syncSeekBar();
				episode.showTimeSteadily();
				// getStateOr keeps any cache state other than NONE, so for example a DOWNLOADED
				// track keeps that label, and PLAYING appears only when the cache reports NONE.
				episode.setStatus(episode.getStateOr(episode.getCurrentPath(), CacheState.PLAYING));
			} else if (currentState == PlayerState.Paused) {
				episode.blinkTime();
				episode.setStatus(CacheState.PAUSED);
			} else if (currentState == PlayerState.Stopped) {
				episode.resetProgress();
				episode.showTimeSteadily();
				episode.setStatus(episode.getStateOr(episode.getCurrentPath(), CacheState.STOPPED));
			} else if (currentState == PlayerState.Preparing) {
				episode.showTimeSteadily();
				if (episode.playlist != null) {
					AudioItem current = episode.playlist.getItem(episode.trackIndex);
					if (current != null && current.isDownloadable()) {
						// Buffering is shown only for a downloadable track that is not cached yet,
						// or when no cache service is bound to check.
						if (episode.cacheService == null || !episode.cacheService.isLoaded(current.getUri())) {
							episode.setStatusMessage(episode.getString(R.string.buffering));
						}
					}
				}
			}
			// The goto-track menu item is rechecked only when the player reaches Playing.
			if (PlayerState.valueOf(state) == PlayerState.Playing) {
				episode.updateMenu();
			}
		} else {
			// Any other item, a null item or a different player type resets progress, shows the
			// play button and stops the time blinking.
			episode.resetProgress();
			episode.setPlaybackControls(false);
			episode.showTimeSteadily();
		}
	}
}
