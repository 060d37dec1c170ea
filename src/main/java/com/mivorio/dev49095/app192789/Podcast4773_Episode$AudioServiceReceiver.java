/*
 * Mirrors audio-service broadcasts onto the episode screen. STATE_CHANGED is applied only when the
 * player type, the playlist's current index and the now-playing item all match the track shown;
 * otherwise the controls are reset to a stopped look. POSITION_CHANGED moves the seek bar and
 * saves the position to the cache for the shown file. TRACK_CHANGED reloads the screen for a new
 * index, and ERROR sets the error status while a service is bound. NOW_PLAYING_TEXT_CHANGED is
 * registered for but ignored.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4773_Episode$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * Activity that each branch updates; set once in the constructor.
     */
    final Podcast4773_Episode activity;

    public Podcast4773_Episode$AudioServiceReceiver(Podcast4773_Episode activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action))
        {
            String stateName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
            AudioItem nowPlayingItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
            // All five checks must hold: player type 2, a playlist, an item in the extra, the
            // playlist's current index equal to the shown track, and that item being the
            // playlist's current one.
            if(playerType == 2 && activity.playlist != null && nowPlayingItem != null && activity.playlist.getCurrentIndex() == activity.trackIndex && nowPlayingItem.isSameItem(activity.playlist.getCurrentItem()))
            {
                // Enum.valueOf throws on a null or unknown name, so the STATE extra must be a
                // PlayerState constant name.
                PlayerState state = PlayerState.valueOf(stateName);
                activity.setPlayPauseVisible(state == PlayerState.Playing);
                if(state == PlayerState.Playing)
                {
                    activity.updateSeekBar();
                    activity.showTimeSteadily();
                    // resolveStatus prefers the cache's own state, e.g. DOWNLOADED. It falls back
                    // to PLAYING only when the cache reports NONE or is unbound.
                    activity.setStatusText(activity.resolveStatus(activity.getCurrentUrl(), CacheState.PLAYING));
                } else
                if(state == PlayerState.Paused)
                {
                    activity.blinkTime();
                    activity.setStatusText(CacheState.PAUSED);
                } else
                if(state == PlayerState.Stopped)
                {
                    activity.resetProgress();
                    activity.showTimeSteadily();
                    activity.setStatusText(activity.resolveStatus(activity.getCurrentUrl(), CacheState.STOPPED));
                } else
                if(state == PlayerState.Preparing)
                {
                    activity.showTimeSteadily();
                    if(activity.playlist != null)
                    {
                        AudioItem playItem = activity.playlist.getItem(activity.trackIndex);
                        // Buffering is shown only for a downloadable item not yet fully in the
                        // cache; local or cached files prepare without it.
                        if(playItem != null && playItem.isDownloadable() && (activity.audioCache == null || !activity.audioCache.isLoaded(playItem.getUri())))
                            activity.setStatusMessage(activity.getString(R.string.buffering));
                    }
                }
                // Only Playing rechecks the go-to-current menu item, whose visibility depends on
                // the playlist's current index differing from the shown one.
                if(state == PlayerState.Playing)
                    activity.refreshMenuItems();
            } else
            {
                // A broadcast about another track or player leaves this screen with a zeroed bar,
                // the play button and a steady time.
                activity.resetProgress();
                activity.setPlayPauseVisible(false);
                activity.showTimeSteadily();
            }
        } else
        if("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
            // isCurrentFile rejects null and empty URIs, so a broadcast without FILE is dropped.
            if(activity.isCurrentFile(uri))
            {
                int position = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
                // getSeekBar looks the view up again if onStop cleared the field. The position is
                // in milliseconds, as the formatMillis call shows.
                if(activity.getSeekBar() != null)
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(FormatUtils.formatMillis(position));
                }
                // The position is saved even without a seek bar, so updateProgressFor and
                // updateSeekBar can restore it later.
                if(activity.audioCache != null)
                    activity.audioCache.putInt(uri, position);
            }
        } else
        if(!"com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            if("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action))
            {
                int trackIndex = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
                // A repeated index is skipped, so the track already shown is not reloaded.
                if(trackIndex != activity.trackIndex)
                    activity.loadTrack(trackIndex);
            } else
            if("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action) && activity.audioService != null)
                activity.setStatusText(CacheState.ERROR);
        }
    }
}
