/*
 * Mirrors audio-service playback broadcasts onto the episode screen. A state change is applied
 * only when the service reports player type 2 and its current item is the track this screen shows;
 * otherwise the screen is reset to a stopped look. Position updates move the seek bar and also
 * store the position in the cache service, where refreshSeekBar and updateProgressFor read it
 * back. A track-change broadcast reloads the screen for the new index.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4772_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4772_Episode episode;

	public Podcast4772_Episode$AudioServiceReceiver(Podcast4772_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
			final String stateName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
			final int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
			final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
			
			// All five tests must pass: player type 2 (the type this activity puts in its own PLAY
			// intents), a loaded playlist, a current item in the broadcast, the playlist's current
			// index equal to the displayed track, and that item matching the playlist's current
			// item.
			if (playerType == 2 && episode.playlist != null && currentItem != null
					&& episode.playlist.getCurrentIndex() == episode.currentTrack
					&& currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				// valueOf throws if the STATE extra is missing or names no constant.
				final PlayerState state = (PlayerState.valueOf(stateName));
				episode.updatePlayButtons(state == PlayerState.Playing);

				if (state == PlayerState.Playing) {
					episode.refreshSeekBar();
					episode.showTimeSteadily();
					// queryState keeps the cache's own label, for example DOWNLOADED, and falls
					// back to PLAYING only when the cache reports NONE.
					episode.setStatus(episode.queryState(episode.getCurrentFile(), CacheState.PLAYING));
				} else if (state == PlayerState.Paused) {
					episode.blinkTime();
					episode.setStatus(CacheState.PAUSED);
				} else if (state == PlayerState.Stopped) {
					episode.resetProgress();
					episode.showTimeSteadily();
					episode.setStatus(episode.queryState(episode.getCurrentFile(), CacheState.STOPPED));
				} else if (state == PlayerState.Preparing) {
					episode.showTimeSteadily();
					// Buffering is shown only for downloadable items that are not yet cached. An
					// unbound cache service counts as not cached.
					if (episode.playlist != null) {
						AudioItem item1 = episode.playlist.getItem(episode.currentTrack);
						if (item1 != null) {
							if (item1.isDownloadable()) {
								if (episode.audioCacheService == null || !episode.audioCacheService.isCached(item1.getUri())) {
									episode.showStatus(episode.getString(R.string.buffering));
								}
							}
						}
					}
				}

				// Re-evaluates the go-to-current-track menu item once playback has started.
				if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
					episode.updateGotoItem();
				}
			} else {
				// Another player or another track is active, so this screen shows the play button
				// and zero progress.
				episode.resetProgress();
				episode.updatePlayButtons(false);
				episode.showTimeSteadily();
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			if (episode.isCurrentFile(fileName)) {
				final int pos = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// getSeekBar has just assigned the seekBar field, so it is non-null here.
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(FormatUtils.formatMillis(pos));
				}
				
		    	if (episode.audioCacheService != null) {
					// The position in milliseconds is stored under the file URI.
					episode.audioCacheService.putInt(fileName, pos);
		    	}
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to update for the now playing text.
		} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
			final int track = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
			// A missing extra gives -1. loadTrack does nothing when the playlist returns no item
			// for the index.
			if (track != episode.currentTrack) {
				episode.loadTrack(track);
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
			// The error label is set only while the audio service is bound.
			if (episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
		}
	}
}
