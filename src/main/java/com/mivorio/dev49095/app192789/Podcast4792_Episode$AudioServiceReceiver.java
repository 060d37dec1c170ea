/*
 * Keeps the episode screen in step with the audio playback service's broadcasts: play/pause
 * buttons, seek bar, elapsed time and status line. A state change is applied in full only when it
 * comes from player type 2 and concerns the playlist's current item at the index this screen
 * shows; any other state change puts the screen into its not-playing look. Position updates for
 * the shown file move the bar and are also written to the audio cache, so that showTrack and
 * updateSeekBar can restore them later. The receiver works on the activity's package-private
 * fields and is registered from onStart to onStop.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4792_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4792_Episode episode;
	
	public Podcast4792_Episode$AudioServiceReceiver(Podcast4792_Episode episode){
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
			// The state of the audio service (playing, paused, stopped, ...) has changed
			final String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
			// A missing PLAYER_TYPE reads as 0, which never passes the check for 2 below.
			final int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
			// A missing CURRENT_ITEM makes the match fail and leads to the not-playing branch.
			final AudioItem item = intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");			
				
			// Only respond to state changes of this playlist's current track.
			if (playerType == 2 &&
				episode.playlist != null && 
				item != null && 
				episode.playlist.getCurrentIndex() == episode.trackIndex && 
				item.isSameItem(episode.playlist.getCurrentItem())) {
				
				// STATE must name a PlayerState constant; valueOf throws for any other string.
				PlayerState playerState = PlayerState.valueOf(state);
				
				// Play/Pause buttons
				episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
	
				// The per-state display is the same as showTrack applies: Playing refreshes the
				// bar and shows the cached state or PLAYING, Paused makes the time blink, Stopped
				// sets progress to zero, and Preparing shows "buffering" only for a downloadable
				// item that is not yet in the cache.
				if (playerState == PlayerState.Playing) {
					episode.updateSeekBar();
					episode.showTimeSteadily();
					// A cache state other than NONE wins over PLAYING, so a downloaded file
					// playing here reads DOWNLOADED.
					episode.setStatusText(episode.resolveCacheStatus(episode.getCurrentFile(), CacheState.PLAYING));
				} else if (playerState == PlayerState.Paused) {
					episode.blinkTime();
					episode.setStatusText(CacheState.PAUSED);
				} else if (playerState == PlayerState.Stopped) {
					episode.resetProgress();
					episode.showTimeSteadily();
					episode.setStatusText(episode.resolveCacheStatus(episode.getCurrentFile(), CacheState.STOPPED));
				} else if (playerState == PlayerState.Preparing) {
					episode.showTimeSteadily();
					
					if (episode.playlist != null) {
						AudioItem preparing = episode.playlist.getItem(episode.trackIndex);
						if (preparing != null) {
							if (preparing.isDownloadable()) {
								// With no cache bound, the item counts as not loaded and
								// "buffering" is shown.
								if (episode.audioCache == null || !episode.audioCache.isLoaded(preparing.getUri())) {
									episode.setStatusMessage(episode.getString(R.string.buffering));
								}
							}
						}
					}				
				}
				
				// The go-to-track menu entry is re-evaluated only when playback starts.
				if (PlayerState.valueOf(state) == PlayerState.Playing) {
					episode.updateMenuVisibility();
				}
			} else {
				// Some other audio changed state: show this episode as not playing.
				episode.resetProgress();
				// Reached for other player types, other playlists and other tracks; the pause
				// button is hidden and the blinking stops.
				episode.updatePlayPauseButtons(false);
				episode.showTimeSteadily();
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			// isCurrentFile rejects null and empty names, so a broadcast without FILE is ignored.
			if (episode.isCurrentFile(fileName)) {
				// Position in milliseconds, the same unit as the seek bar's max set by
				// updateSeekBar; 0 if the extra is missing.
				int position = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
				
				// getSeekBar fills the seekBar field, which the next line then uses directly.
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(FormatUtils.formatMillis(position));
				}
				if (episode.audioCache != null) {
					// Remember the position so playback can resume from it
	    			episode.audioCache.putInt(fileName, position);
				}				
			}			
		} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to update
		} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
			// The current track changed
			final int index = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
			// A missing extra gives -1; showTrack leaves the screen as it is when the playlist has
			// no item at the index.
			if (index != episode.trackIndex) {
				episode.showTrack(index);
			}
		} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
			// Playback error
			if (episode.audioService != null) {
				// The error status is shown only while the playback service is bound.
				episode.setStatusText(CacheState.ERROR);
			}
		}			
	}

}
