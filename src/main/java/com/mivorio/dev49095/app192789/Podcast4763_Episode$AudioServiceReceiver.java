/*
 * Keeps the episode screen in step with playback broadcasts from the audio service. A state change
 * is applied only when it comes from player type 2 and concerns the track shown here, matched both
 * by playlist index and by item. Any other state change resets the seek bar and shows the play
 * button. Position changes move the seek bar and are written to the cache service under the file's
 * URI, where restoreSavedProgress and setupPlaybackUi later read them.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4763_Episode$AudioServiceReceiver extends BroadcastReceiver
{
   final Podcast4763_Episode episode;

   public Podcast4763_Episode$AudioServiceReceiver(Podcast4763_Episode owner)
   {
      episode = owner;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();

      if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action))
      {
         String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");

         int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);

         AudioItem currentItem =
                 intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");

         // All four tests must pass. For example, with trackIndex 3 and the playlist's current
         // index at 5, the broadcast falls to the else branch, so a screen showing a track that
         // isn't playing never shows pause controls.
         if ((playerType == 2) &&
                 (episode.playlist != null) && (currentItem != null) &&
                 ((episode.playlist.getCurrentIndex() == episode.trackIndex)) &&
                 (currentItem.isSameItem(episode.playlist.getCurrentItem())))
         {
            // state must name a PlayerState constant; valueOf throws for any other value,
            // including a missing extra.
            PlayerState playerState = PlayerState.valueOf(state);

            episode.showPlayingControls(playerState == PlayerState.Playing);

            if (playerState == PlayerState.Playing)
            {
               episode.setupPlaybackUi();
               episode.showTimeSteadily();

               // cacheStatusOr keeps a stored cache state such as DOWNLOADED in the status line.
               // It uses PLAYING only when the cache reports NONE or the cache service is unbound.
               episode.setStatus(episode.cacheStatusOr(episode.getCurrentUri(), CacheState.PLAYING));
            }
            else if (playerState == PlayerState.Paused)
            {
               episode.blinkTime();

               episode.setStatus(CacheState.PAUSED);
            }
            else if (playerState == PlayerState.Stopped)
            {
               episode.resetProgress();
               episode.showTimeSteadily();

               episode.setStatus(episode.cacheStatusOr(episode.getCurrentUri(), CacheState.STOPPED));
            }
            else if (playerState == PlayerState.Preparing)
            {
               episode.showTimeSteadily();

               if (episode.playlist != null)
               {
                  // Only show buffering for a downloadable track that isn't cached yet.
                  AudioItem playingItem = episode.playlist.getItem(episode.trackIndex);

                  if (playingItem != null)
                  {
                     if ((playingItem.isDownloadable()) &&
                             ((episode.cacheService == null) ||
                                     (episode.cacheService.isLoaded(playingItem.getUri()) == false)))
                     {
                        episode.showStatusText(episode.getString(R.string.buffering));
                     }
                  }
               }
            }

            // Only a Playing state refreshes the go-to-current-track menu item.
            if (PlayerState.valueOf(state) == PlayerState.Playing)
            {
               episode.updateCurrentTrackMenu();
            }
         }
         else
         {
            episode.resetProgress();
            episode.showPlayingControls(false);
            episode.showTimeSteadily();
         }
      }
      else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action))
      {
         // Need to make sure it's this track
         String file = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");

         // isCurrentFile rejects null and empty names, so a broadcast without FILE is ignored.
         if (episode.isCurrentFile(file))
         {
            int seek = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);

            if (episode.getSeekBar() != null)
            {
               episode.seekBar.setProgress(seek);
               episode.setCurrentTime(FormatUtils.formatMillis(seek));
            }

            if (episode.cacheService != null)
            {
               // The position is stored under the same URI that getCurrentUri returns. showTrack
               // can then bring it back through restoreSavedProgress.
               episode.cacheService.putInt(file, seek);
            }
         }
      }
      else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
         // The now playing text isn't shown on this screen.
      }
      else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action))
      {
         // A missing extra gives -1, which differs from any valid trackIndex and is passed on.
         // showTrack returns without changes when the playlist has no item at that index.
         int index = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);

         if (index != episode.trackIndex)
         {
            episode.showTrack(index);
         }
      }
      else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action))
      {
         // An error changes the status only while the audio service is bound; otherwise the
         // broadcast is dropped.
         if (episode.audioService != null)
         {
            // Set the generic error status.
            episode.setStatus(CacheState.ERROR);
         }
      }
   }
}
