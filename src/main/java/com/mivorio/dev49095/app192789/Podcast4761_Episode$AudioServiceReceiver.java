/*
 * Mirrors broadcasts from the audio player service onto the episode screen. A state change is
 * applied only when it comes from player type 2 and concerns the track this screen shows; any
 * other state change resets the screen to zero progress and the play button. Position broadcasts
 * move the seek bar and also store the position in the cache service, which is where
 * restoreProgress and syncProgress later read a resume point. A track change switches the shown
 * track, and a service error sets the ERROR status while the player is bound.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4761_Episode$AudioServiceReceiver
  extends BroadcastReceiver
{
  /**
   * The owning screen; every branch reads or updates its fields directly.
   */
  final Podcast4761_Episode activity;

  public Podcast4761_Episode$AudioServiceReceiver(Podcast4761_Episode episode)
  {
    this.activity = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action))
    {
      String stateString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
      int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);

      AudioItem playerItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");

      // All five conditions must hold: player type 2, a loaded playlist, an item in the broadcast,
      // the playlist's current index equal to the shown track, and the broadcast item matching
      // that entry by isSameItem. For example, if the player moves to track 4 while the screen
      // shows track 3, the else branch runs.
      if ((playerType == 2) && (this.activity.playlist != null) && (playerItem != null) && (this.activity.playlist.getCurrentIndex() == this.activity.trackIndex) && (playerItem.isSameItem(this.activity.playlist.getCurrentItem())))
      {
        // The STATE extra must be the exact name of a PlayerState constant, or valueOf throws.
        this.activity.handlePlayerState(PlayerState.valueOf(stateString));
        if (PlayerState.valueOf(stateString) == PlayerState.Playing)
        {
          // Only a change into Playing refreshes the options menu, so the go-to-current-track item
          // can follow the player.
          this.activity.updateMenuItems();
        }
      }
      else
      {
        // The broadcast is about another track or player, so this screen shows no progress, the
        // play button and a steady time.
        this.activity.resetProgress();
        this.activity.updateButtons(false);
        this.activity.showTimeSteadily();
      }
    }
    else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action))
    {
      // ensure this is the currently playing item
      String playingUrl = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
      // isCurrentFile rejects null and empty URLs, so a broadcast without a FILE extra is dropped.
      if (this.activity.isCurrentFile(playingUrl))
      {
        int currentTimeMs = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);

        if (this.activity.getSeekBar() != null)
        {
          // Positions are milliseconds, the same unit as the seek bar's max, which showTrack sets
          // from duration * 1000. getSeekBar has just filled the seekBar field, so the field is
          // read directly.
          this.activity.seekBar.setProgress(currentTimeMs);
          this.activity.setCurrentTime(FormatUtils.formatMillis(currentTimeMs));
        }

        if (this.activity.audioCacheService != null)
        {
          // Storing every position report lets restoreProgress resume from here after the screen
          // is reopened.
          this.activity.audioCacheService.putInt(playingUrl, currentTimeMs);
        }
      }
    }
    else if (!"com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      // NOW_PLAYING_TEXT_CHANGED never reaches this point, so that registered action has no effect
      // on the screen.
      if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action))
      {
        int trackIndex = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);

        // Only a different track reloads the screen, so repeated broadcasts for the shown track do
        // nothing.
        if (trackIndex != this.activity.trackIndex)
        {
          this.activity.showTrack(trackIndex);
        }
      }
      else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action) && this.activity.audioService != null)
      {
        // The ERROR label is set only while the player service is bound to the screen.
        this.activity.updateStatus(CacheState.ERROR);
      }
    }
  }
}
