/*
 * Listens for broadcasts from the playback service and reflects them on the episode screen.
 * STATE_CHANGED is applied only when it concerns this screen's player type, playlist and shown
 * track; otherwise the screen falls back to a stopped look. POSITION_CHANGED moves the seek bar
 * and saves the position in the cache service, TRACK_CHANGED switches the shown track, and ERROR
 * sets the error status. The episode registers the receiver in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4764_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4764_Episode episode;

    public Podcast4764_Episode$AudioServiceReceiver(final Podcast4764_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction(); 
        if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
            final String statusText = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
            final int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
            final AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
            // The state applies only if the player type is 2, the value this activity puts in its
            // PLAY intents, the playlist exists, its current index is the shown track and the
            // broadcast item matches the playlist's current item. Failing any of these, the screen
            // shows progress 0, the play button and a steady time.
            if (playerType != 2 ||
                episode.playlist == null || 
                item == null ||
                episode.playlist.getCurrentIndex() != episode.currentTrack ||
                                   !item.isSameItem(episode.playlist.getCurrentItem())) {
                episode.resetProgress();
                episode.updatePlayPauseButtons (false);
                episode.showTimeSteadily();
            } else {
                // STATE must name a PlayerState constant; valueOf throws on any other string. A
                // Playing state also refreshes the go-to-current-track menu item.
                episode.updatePlayerState (PlayerState.valueOf (statusText));
                if (PlayerState.valueOf (statusText) == PlayerState.Playing) {
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
            // isCurrentFile needs a non-empty name equal to the shown track's URI, so positions
            // for other tracks are ignored.
            if (episode.isCurrentFile (fileName)) { 
                // The position is in milliseconds, the unit formatMillis reads and the unit of the
                // seek bar's max.
                final int seekTo = intent.getIntExtra ("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekTo);
                    episode.setCurrentTime(FormatUtils.formatMillis(seekTo));
                }
                if (episode.audioCacheService != null) {
                    // Saving the position lets updateProgressFor and updateSeekBar restore it when
                    // this track is shown again without active playback.
                    episode.audioCacheService.putInt(fileName, seekTo);
                }
            }
        } else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        } else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
            // -1 is used when the extra is absent; showTrack changes nothing unless the playlist
            // returns an item for the index.
            final int newTrack = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
            if (newTrack != episode.currentTrack) {
                episode.showTrack(newTrack);
            }
        } else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
            // Handle error from playback service
            if (episode.audioService != null) {
                // The error status is only shown while the playback service is bound.
                episode.setStatus(CacheState.ERROR);
            }
        }
    }
}
