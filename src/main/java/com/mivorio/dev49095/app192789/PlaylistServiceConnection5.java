/*
 * When the service binds, the episode screen and the audio service settle on one Playlist. An
 * empty service receives the activity's list, a matching one replaces the activity's list, and a
 * different one is replaced only when it is idle. If the activity has no playlist yet, it takes
 * the service's playlist and loads its current track, but only when the player mode is 2 and the
 * playlist names this activity's class. On disconnect both the flag and the reference are cleared,
 * so every reader must check audioService for null.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the episode screen's AudioService. Stores the
 * bound {@link AudioService}, marks {@code serviceBound}, and reconciles
 * the activity's {@link Playlist} with the one the service holds
 * (adopting it, or handing over the activity's own one). On disconnect,
 * clears the service reference.
 */
final class PlaylistServiceConnection5
    implements ServiceConnection
{

    PlaylistServiceConnection5(Podcast4773_Episode podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // When getService returns null, nothing else happens and serviceBound is left as it was.
        podcast.audioService = (AudioService)((ServiceBinder)service).getService();
        if (podcast.audioService != null)
        {
            podcast.serviceBound = true;
            podcast.updateSeekBar();
            if (podcast.playlist != null)
            {
                Playlist current = podcast.audioService.getPlaylist();
                if (current == null || current.size() == 0)
                {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.refreshPlaylist();
                } else
                if (podcast.playlist.isSamePlaylist(current))
                {
                    podcast.playlist = current;
                } else
                if (current.getPlayerState() != PlayerState.Preparing && current.getPlayerState() != PlayerState.Playing && current.getPlayerState() != PlayerState.Paused)
                {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.refreshPlaylist();
                }
                podcast.invalidateOptionsMenu();
                if (podcast.audioService == null)
                {
                    return;
                }
                // When this screen's track is the service's current index and playback is paused,
                // blinkTime runs. isSameItem also checks that it is the same item, not only the
                // same index.
                if (podcast.playlist.getCurrentIndex() == podcast.trackIndex && podcast.audioService.state == PlayerState.Paused)
                {
                    AudioItem played = podcast.playlist.getCurrentItem();
                    if (played != null && played.isSameItem(podcast.audioService.getCurrentItem()))
                    {
                        podcast.blinkTime();
                    }
                }
            } else
            {
                Playlist current = podcast.audioService.getPlaylist();
                // Adoption needs a non-empty service playlist and getPlayerMode() equal to 2.
                if (current != null && current.size() > 0 && podcast.audioService.getPlayerMode() == 2)
                {
                    String className = podcast.getClass().getName();
                    // The playlist matches when its activity class name equals this class's full
                    // name, or when its activity name occurs within that full name. For example, a
                    // full name ending in Podcast4773_Episode contains the activity name
                    // Podcast4773_Episode.
                    if (className.equals(current.getActivityClassName()) || className.contains(current.getActivityName()))
                    {
                        podcast.playlist = current;
                        podcast.loadTrack(podcast.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        podcast.serviceBound = false;
        podcast.audioService = null;
    }

    private final Podcast4773_Episode podcast;
}
