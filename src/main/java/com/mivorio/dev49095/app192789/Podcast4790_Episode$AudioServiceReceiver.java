/*
 * Relays audio-service broadcasts to the episode screen. STATE_CHANGED updates the buttons and
 * status only when it comes from player type 2 and the playlist's current index and item match the
 * track on screen; otherwise the screen falls back to an idle look. POSITION_CHANGED moves the
 * seek bar and stores the position for that file in the cache service. TRACK_CHANGED switches the
 * displayed track, and ERROR shows the error state while the audio service is bound.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4790_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Screen whose playlist, track index, seek bar and services are read and updated by each
	 * branch.
	 */
	final Podcast4790_Episode episode;

	public Podcast4790_Episode$AudioServiceReceiver(Podcast4790_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
			// All four checks must pass before the broadcast state is shown. For example, if the
			// service is on track 3 while the screen shows track 5, getCurrentIndex() is 3, which
			// is not 5. The else branch then resets the bar to 0:00 and shows the play button, so
			// a state from another track never drives this screen.
			if(playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				Podcast4790_Episode.showPlayerState(episode, PlayerState.valueOf(state));
				if(PlayerState.valueOf(state) == PlayerState.Playing) {
					// Reaching Playing can change whether "go to current track" applies, so its
					// visibility is recomputed.
					episode.updateGotoItem();
				}
			}
			else {
				episode.resetProgress();
				Podcast4790_Episode.showPlayButton(episode);
				episode.showTimeSteadily();
			}
		}
		else if("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			if(episode.isCurrentFile(file)) {
				int position = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
				if(episode.getSeekBar() != null) {
					// The position is applied without a bounds check. It is in the same units as
					// the bar's max, which syncProgressBar takes from the service's duration.
					episode.seekBar.setProgress(position);
					episode.showCurrentTime(FormatUtils.formatMillis(position));
				}

				if(episode.cacheService != null) {
					// Saving every reported position lets restoreCachedPosition and the
					// cached-position branch of syncProgressBar put the bar back later, even after
					// the service has unbound.
					episode.cacheService.putInt(file, position);
				}
			}
		}
		else if(!"com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			if("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
				// A missing index extra yields -1, which is passed on to showTrack like any other
				// differing index.
				int index = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
				// The track already on screen is not redrawn, which avoids re-running the date,
				// status and analytics work in showTrack.
				if(index != episode.trackIndex) {
					Podcast4790_Episode.showTrackAt(episode, index);
				}
			}
			else if("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action) && episode.audioService != null) {
				Podcast4790_Episode.showCacheState(episode, CacheState.ERROR);
			}
		}
	}
}
