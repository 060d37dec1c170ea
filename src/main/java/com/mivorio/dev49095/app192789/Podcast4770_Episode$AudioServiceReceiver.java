/*
 * Reflects audio service broadcasts on the episode screen. Player state changes drive the
 * play/pause buttons, the blinking of the time display and the status line. Position updates move
 * the seek bar and store the position in the cache service, and track changes switch the displayed
 * track. A state change is applied only when it concerns the episode's own playlist at the
 * displayed track with player type 2; any other state change resets the seek bar and shows the
 * play button.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4770_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4770_Episode episode;
	
	public Podcast4770_Episode$AudioServiceReceiver(Podcast4770_Episode episode) {
		super();
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
			final String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
			final int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
			final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
			// All tests must pass: player type 2 (the value the episode puts in its PLAY intents),
			// a playlist and a broadcast item, a playlist current index equal to the displayed
			// track, and a broadcast item matching the playlist's current item.
			if (playerType == 2 &&
					episode.playlist != null && currentItem != null &&
					episode.playlist.getCurrentIndex() == episode.currentTrack && 
					currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				// STATE must name a PlayerState constant; valueOf throws for an unknown name and
				// for null.
				final PlayerState playerState = PlayerState.valueOf(state);
				episode.setPlayPauseVisible(playerState == PlayerState.Playing);
				if (playerState == PlayerState.Playing) {
					episode.updatePlaybackUi();
					episode.showTimeSteadily();
					episode.setStatusText(episode.resolveStatus(episode.getCurrentFileUrl(), CacheState.PLAYING));
				} else if (playerState == PlayerState.Paused) {
					episode.blinkTime();
					episode.setStatusText(CacheState.PAUSED);
				} else if (playerState == PlayerState.Stopped) {
					episode.resetSeekBar();
					episode.showTimeSteadily();
					episode.setStatusText(episode.resolveStatus(episode.getCurrentFileUrl(), CacheState.STOPPED));
				} else if (playerState == PlayerState.Preparing) {
					episode.showTimeSteadily();
					// Display 'buffering' status if this is a streamed item or
					// if this is a downloaded item and the file is not yet
					// downloaded.
					if (episode.playlist != null) {
						AudioItem item = episode.playlist.getItem(episode.currentTrack);
						if (item != null) {
							// Buffering is shown for a downloadable item that is not in the cache,
							// and whenever the cache service is unbound; otherwise the status text
							// is left as it is.
							if (item.isDownloadable() && (episode.audioCacheService == null || !episode.audioCacheService.isLoaded(item.getUri()))) {
									episode.setStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
				}
				
				// The options menu is refreshed only on entering Playing; other states leave the
				// goto item as it was.
				if (PlayerState.valueOf(state) == PlayerState.Playing)
					episode.refreshOptionsMenu();
			} else {
				episode.resetSeekBar();
				episode.setPlayPauseVisible(false);
				episode.showTimeSteadily();
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
			final String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			// isCurrentFile rejects null or empty names, so positions for other files neither move
			// the seek bar nor get saved.
			if (episode.isCurrentFile(file)) {
				final int seekPos = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
				
				// Update seek bar and time text
				if (episode.getSeekBar() != null) {
					// The field can be used directly because getSeekBar() has just filled it when
					// it returns non-null.
					episode.seekBar.setProgress(seekPos);
					episode.setCurrentTimeText(FormatUtils.formatMillis(seekPos));
				}
				
				// Save position for this file
				if (episode.audioCacheService != null)
					episode.audioCacheService.putInt(file, seekPos);
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to update
		} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
			final int trackIndex = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
			// Only a different index calls showTrack, so the views are not rebuilt for the track
			// already shown; a missing extra reads as -1 and matches a screen with no track yet.
			if (trackIndex != episode.currentTrack)
				episode.showTrack(trackIndex);
		} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
			// The error state is shown only while the audio service is bound.
			if (episode.audioService != null)
				episode.setStatusText(CacheState.ERROR);
		}
	}
}
