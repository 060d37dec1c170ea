/*
 * Keeps the episode screen in step with broadcasts from the audio player service. A state change
 * updates the play/pause buttons, the blinking or steady time, the seek bar and the status text,
 * but only when it comes from player type 2 and the playlist's current item is the track this
 * screen shows. Any other state change resets the screen's progress and shows the play button.
 * Position changes for the current file move the seek bar and are saved in the cache service. A
 * track change switches the screen to the new index.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4768_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4768_Episode episode;

    public Podcast4768_Episode$AudioServiceReceiver(Podcast4768_Episode podcast4768_Episode) {
        super();
        episode = podcast4768_Episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");

            // All checks must pass: a current item in the extras, player type 2, a loaded playlist
            // whose current index is the shown track, and the same item on both sides. Otherwise
            // the else branch treats the shown track as not playing.
            if (currentItem != null && playerType == 2
                    && episode.playlist != null && episode.playlist.getCurrentIndex() == episode.trackIndex
                    && currentItem.isSameItem(episode.playlist.getCurrentItem())) {
                // state comes from the STATE extra. valueOf throws NullPointerException when the
                // extra is missing and IllegalArgumentException when it is not a PlayerState
                // constant name.
                PlayerState playerState = PlayerState.valueOf(state);
                episode.updatePlayPauseButtons(playerState == PlayerState.Playing);

                if (playerState == PlayerState.Playing) {
                    episode.refreshPlaybackUi();
                    episode.showTimeSteadily();
                    // resolveStatus prefers the cache's own state for the URL, such as DOWNLOADED.
                    // It falls back to PLAYING when the cache reports NONE or no cache is bound.
                    CacheState currentState = episode.resolveStatus(episode.getCurrentUrl(), CacheState.PLAYING);
                    episode.showStatus(currentState);
                }
                else if (playerState == PlayerState.Paused) {
                    episode.blinkTime();
                    episode.showStatus(CacheState.PAUSED);
                }
                else if (playerState == PlayerState.Stopped) {
                    episode.resetProgress();
                    episode.showTimeSteadily();
                    CacheState currentState = episode.resolveStatus(episode.getCurrentUrl(), CacheState.STOPPED);
                    episode.showStatus(currentState);
                }
                else if (playerState == PlayerState.Preparing) {
                    episode.showTimeSteadily();
                    if (episode.playlist != null) {
                        AudioItem currentEpisodeItem = episode.playlist.getItem(episode.trackIndex);
                        // Buffering is shown only for a downloadable item that is not already
                        // cached, or when no cache service is bound to say either way.
                        if (currentEpisodeItem != null && currentEpisodeItem.isDownloadable() && (episode.audioCacheService == null || !episode.audioCacheService.isLoaded(currentEpisodeItem.getUri())))
                            episode.setStatusText(episode.getString(R.string.buffering));
                    }
                }

                // updateMenuItems recomputes the visibility of the go-to-current-track item; here
                // it runs only for the Playing state.
                if (PlayerState.valueOf(state) == PlayerState.Playing)
                    episode.updateMenuItems();
            }
            else {
                // A broadcast about another track or player still clears this screen's progress,
                // so the screen never shows stale playback of a different item.
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
	            episode.showTimeSteadily();
            }
        }
	    else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
		    String bufferingFile = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
		    // isCurrentFile rejects null and empty names, so a broadcast without FILE does
		    // nothing.
		    if (episode.isCurrentFile(bufferingFile)) {
			    int seekPosition = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
			    if (episode.getSeekBar() != null) {
				    // getSeekBar fills the seekBar field on first use, which is why the field can
				    // be used directly here. Positions are milliseconds, matching the seek bar
				    // maximum of duration times 1000 set in showTrack.
				    episode.seekBar.setProgress(seekPosition);
				    episode.setCurrentTime(FormatUtils.formatMillis(seekPosition));
			    }
			    if (episode.audioCacheService != null)
				    episode.audioCacheService.putInt(bufferingFile, seekPosition);
		    }
	    }
	    else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {}
	    else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
		    int trackIndex = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
		    // Only a different index is redrawn, so a repeated TRACK_CHANGED for the shown track
		    // does not rebuild the views.
		    if (trackIndex != episode.trackIndex) {
		    	episode.showTrack(trackIndex);
		    }
	    }
        else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
            // The error state is shown only while the audio service is bound.
            if (episode.audioService != null)
                episode.showStatus(CacheState.ERROR);
        }
    }
}
