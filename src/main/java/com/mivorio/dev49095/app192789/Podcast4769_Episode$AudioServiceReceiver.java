/*
 * Mirrors the audio service's broadcasts onto the episode screen: play and pause buttons, seek
 * bar, current time, status text and the go-to-current-track menu item. A state change updates the
 * screen in detail only when it comes from player type 2, the playlist's current index is the
 * shown track, and the broadcast item is the same item. Any other state change puts the controls
 * back to idle. Position changes for the current file move the seek bar and are also saved in the
 * cache service, which restoreProgress and updateProgressDisplay read back later.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4769_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Screen that every branch updates; fixed at construction.
     */
    final Podcast4769_Episode episode;

    public Podcast4769_Episode$AudioServiceReceiver(Podcast4769_Episode podcast4769_Episode) {
        super();
        episode = podcast4769_Episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra(
                    "com.mivorio.dev49095.app192789.extra.STATE");
            // A missing PLAYER_TYPE defaults to 0, which fails the type-2 test below, so such a
            // state change takes the reset path.
            int playerType = intent.getIntExtra(
                    "com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
            boolean matched = false;
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
            if (playerType == 2 && episode.playlist != null &&
                    currentItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex) {
                if (currentItem.isSameItem(episode.playlist.getCurrentItem())) {
                    // valueOf throws on a null or unknown state name; it is only reached after the
                    // player type, track and item all match.
                    PlayerState playerState = PlayerState.valueOf(state);
                    matched = true;
                    episode.showPlayButton(playerState == PlayerState.Playing);

                    if (playerState == PlayerState.Playing) {
                        episode.updateProgressDisplay();
                        episode.showTimeSteadily();
                        // While playing, a state recorded in the cache, such as DOWNLOADED, takes
                        // precedence; getCacheState falls back to PLAYING only when the cache
                        // reports NONE or is unbound.
                        episode.setStatus(episode.getCacheState(
                                episode.getCurrentFile(), CacheState.PLAYING));
                    } else if (playerState == PlayerState.Paused) {
                        episode.blinkTime();
                        episode.setStatus(CacheState.PAUSED);
                    } else if (playerState == PlayerState.Stopped) {
                        episode.resetSeekBar();
                        episode.showTimeSteadily();
                        episode.setStatus(episode.getCacheState(
                                episode.getCurrentFile(), CacheState.STOPPED));
                    } else if (playerState == PlayerState.Preparing) {
                        episode.showTimeSteadily();
                        if (episode.playlist != null) {
                            AudioItem audioItem = episode.playlist.getItem(episode.trackIndex);
                            // Buffering is shown for a downloadable item that is not in the cache,
                            // or for any downloadable item while the cache service is unbound.
                            if (audioItem != null && audioItem.isDownloadable() && (episode.audioCacheService == null ||
                                    !episode.audioCacheService.isCached(audioItem.getUri()))) {
                                episode.setStatusText(episode.getString(R.string.buffering));
                            }
                        }
                    }

                    // The state is parsed a second time here; the go-to item is refreshed only
                    // when the player is Playing.
                    if (PlayerState.valueOf(state) == PlayerState.Playing) {
                        episode.updateGotoItem();
                    }
                }
            }
            // A broadcast from another player type, another playlist position or another item
            // means this screen is not the one playing, so the seek bar resets, the play button
            // shows and the time stops blinking.
            if (!matched) {
                episode.resetSeekBar();
                episode.showPlayButton(false);
                episode.showTimeSteadily();
            } 
        } else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
	        String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
	        // isCurrentFile rejects null and empty names, so a broadcast without FILE is ignored.
	        if (episode.isCurrentFile(file)) {
	            int pos = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
	            if (episode.getSeekBar() != null) {
	                // Positions are milliseconds, the same unit as the seek bar maximum that
	                // showTrack sets from duration * 1000; for a 120-second track the maximum is
	                // 120000, and a position of 60000 puts the thumb halfway.
	                episode.seekBar.setProgress(pos);
	                episode.setCurrentTime(FormatUtils.formatMillis(pos));
	            }
	            if (episode.audioCacheService != null) {
	                // Storing each position keeps the cache's saved resume point current for this
	                // file.
	                episode.audioCacheService.putInt(file, pos);
	            }
	        }
        } else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // nothing to update for now-playing text
        } else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing index arrives as -1; only a track that differs from the shown one is
            // redrawn, so repeated broadcasts for the same track do nothing.
            int trackIndex = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
            if (trackIndex != episode.trackIndex) {
                episode.showTrack(trackIndex);
            }
		} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the audio service is bound.
			if (episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
        }
    }
}
