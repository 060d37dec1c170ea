/*
 * Updates the episode's play/pause buttons, seek bar, time text and status from audio-player
 * broadcasts, and switches the shown track when the player moves to another one. A player-state
 * change is applied only when it concerns exactly the track on screen; any other state broadcast
 * puts the screen back to its stopped look. Position changes for the shown file are also written
 * to the cache, so the episode can later resume from them.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4766_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4766_Episode episode;

    public Podcast4766_Episode$AudioServiceReceiver(Podcast4766_Episode episode) {
        super();

        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
            final String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
            int pt = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
            // A state change applies only when all of these hold: player type is 2 (the value the
            // episode's PLAY intents send), the playlist's current index equals the shown track,
            // and the broadcast item matches the playlist's current item. A missing player-type
            // extra reads as 0 and so takes the reset branch.
            if (pt == 2 && episode.playlist != null && item != null &&
                    episode.playlist.getCurrentIndex() == episode.trackIndex &&
                    item.isSameItem(episode.playlist.getCurrentItem())) {
                // PlayerState.valueOf throws when STATE is null or is not a constant name.
                Podcast4766_Episode.applyPlayerState(episode, PlayerState.valueOf(state));

                // Entering Playing can change whether the go-to-current-track menu item should
                // show.
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                    episode.updateMenuVisibility();
                }
            } else {
                // For a broadcast about another track or player type, the progress drops to 0:00,
                // the play button shows and the time stops blinking.
                episode.resetProgress();
                Podcast4766_Episode.showPlayButton(episode);
                episode.showTimeSteadily();
            }
        } else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
            String path = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
            // isCurrentFile rejects null and empty paths, so a position update without a FILE
            // extra is dropped.
            if (episode.isCurrentFile(path)) {

                // A missing SEEK_POSITION reads as 0, which resets both the bar and the stored
                // position.
                final int pos = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(pos);
                    episode.setCurrentTimeText(FormatUtils.formatMillis(pos));
                }

                // update the cache
                if (episode.audioCacheService != null) {
                    episode.audioCacheService.putInt(path, pos);
                }
            }
        } else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // now-playing text changes need no update here
        } else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing TRACK_INDEX reads as -1. showTrack changes nothing unless the playlist is
            // set and returns an item for that index.
            int track = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
            if (track != episode.trackIndex) {
                Podcast4766_Episode.showTrack(episode, track);
            }
        } else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
            // The ERROR status is shown only while the audio service is bound.
            if (episode.audioService != null) {
                Podcast4766_Episode.updateStatus(episode, CacheState.ERROR);
            }
        }
    }
}
