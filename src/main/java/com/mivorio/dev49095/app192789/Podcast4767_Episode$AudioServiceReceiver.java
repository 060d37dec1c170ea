/*
 * Mirrors audio-service broadcasts on the episode screen. Player state changes drive the play and
 * pause buttons, the time display and the status text. Position updates move the seek bar and are
 * saved per file in the cache. Track changes reload the shown track. A state change is applied
 * only when it comes from player type 2 and concerns the episode's own track; any other state
 * broadcast resets the seek bar and shows the play button. The per-state handling matches the
 * order loadTrack uses when it syncs with the player.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handle broadcast audio state events here.
 */
public class Podcast4767_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and helper methods each branch reads and updates; fixed by the
     * constructor.
     */
    final Podcast4767_Episode episode;

    public Podcast4767_Episode$AudioServiceReceiver(Podcast4767_Episode episode) {
        this.episode = episode;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
            // All five checks must pass: player type 2, a loaded playlist, an item in the
            // broadcast, the playlist's current index equal to the shown track, and the broadcast
            // item matching the playlist's current item.
            if (playerType == 2 && this.episode.playlist != null && currentItem != null
                    && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex
                    && currentItem.isSameItem(this.episode.playlist.getCurrentItem())) {
                // Make sure the broadcast came from the current track.
                PlayerState playerState = PlayerState.valueOf(state);
                // The pause button is shown only while the state is Playing; every other state
                // shows the play button.
                this.episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
                if (playerState == PlayerState.Playing) {
                  this.episode.syncPlaybackUi();
                  this.episode.showTimeSteadily();
                  // resolveStatus prefers the state the cache has recorded for the file. It falls
                  // back to PLAYING only when that state is NONE or the cache service is unbound.
                  CacheState status = this.episode.resolveStatus(this.episode.getCurrentFileUrl(), CacheState.PLAYING);
                  this.episode.updateStatusText(status);
                }
                else if (playerState == PlayerState.Paused) {
                  // While paused, the current time blinks and the status reads PAUSED, whatever
                  // the cache has recorded.
                  this.episode.blinkTime();
                  this.episode.updateStatusText(CacheState.PAUSED);
                }
                else if (playerState == PlayerState.Stopped) {
                  this.episode.resetSeekBar();
                  this.episode.showTimeSteadily();
                  CacheState status = this.episode.resolveStatus(this.episode.getCurrentFileUrl(), CacheState.STOPPED);
                  this.episode.updateStatusText(status);
                }
                else if (playerState == PlayerState.Preparing) {
                  this.episode.showTimeSteadily();
                  if (this.episode.playlist != null) {
                    AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                    if (item != null && item.isDownloadable()) {
                      // Buffering is shown only for a downloadable item that is not yet cached, or
                      // for any downloadable item while the cache service is unbound.
                      if (this.episode.audioCacheService == null
                              || !this.episode.audioCacheService.isLoaded(item.getUri())) {
                        this.episode.setStatusMessage(this.episode.getString(R.string.buffering));
                      }
                    }
                  }
                }

                // The go-to-current-track menu item is refreshed only when playback starts, not on
                // pause or stop.
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                    this.episode.updateMenuItems();
                }
            }
            else {
                // Broadcasts for another player type or another track reset this screen to a
                // stopped look.
                this.episode.resetSeekBar();
                this.episode.updatePlayPauseButtons(false);
                this.episode.showTimeSteadily();
            }
        }
        else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
            // isCurrentFile rejects null and empty names, so a position broadcast without a FILE
            // extra is dropped.
            if (this.episode.isCurrentFile(fileName)) {
                // Positions are in milliseconds, the same unit as the seek bar's max. For example,
                // 65000 sets the bar to 65000 and is saved as this file's resume point even when
                // the seek bar is missing.
                int currentPosition = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
                if (this.episode.getSeekBar() != null) {
                    this.episode.seekBar.setProgress(currentPosition);
                    this.episode.setCurrentTimeText(FormatUtils.formatMillis(currentPosition));
                }
                if (this.episode.audioCacheService != null) {
                    this.episode.audioCacheService.putInt(fileName, currentPosition);
                }
            }
        }
        else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Nothing to update for this event.
        }
        else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing index reads as -1. An index equal to the shown one causes no reload, and
            // loadTrack itself returns early when the playlist has no item at the new index.
            int trackIndex = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
            if (trackIndex != this.episode.trackIndex) {
                this.episode.loadTrack(trackIndex);
            }
        }
        else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
            // The ERROR status is shown only while the audio service is bound.
            if (this.episode.audioService != null) {
                this.episode.updateStatusText(CacheState.ERROR);
            }
        }
    }

}
