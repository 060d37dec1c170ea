/*
 * Binds the episode screen to the audio service and reconciles playlists. With its own playlist,
 * the screen hands it to an empty service, adopts the service's instance when both match, and
 * replaces a different one only when the service is not preparing, playing or paused. Without one,
 * it takes the service's playlist when the player mode is 2 and the playlist names this activity,
 * then loads that playlist's current track. Disconnect clears the bound flag and the service
 * field.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection8 implements ServiceConnection
{
    final Podcast4772_Episode episode;

    EpisodeServiceConnection8(Podcast4772_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder binder)
    {
        episode.audioService = (AudioService)((ServiceBinder)binder).getService();
        if(episode.audioService != null)
        {
            episode.audioBound = true;
            episode.refreshSeekBar();
            if(episode.playlist != null)
            {
                Playlist playlist = episode.audioService.getPlaylist();
                // For a null or empty service playlist, the screen's list is installed and
                // refreshed.
                if(playlist == null || playlist.size() == 0)
                {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                } else
                if(episode.playlist.isSamePlaylist(playlist))
                {
                    // Adopting the service's instance keeps the screen's index and state in step
                    // with what the service plays.
                    episode.playlist = playlist;
                } else
                if(playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused)
                {
                    // A different playlist that is preparing, playing or paused is left in the
                    // service untouched.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                }
                episode.invalidateOptionsMenu();
                // A paused service on this track and the same item blinks the time.
                if(episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.state == PlayerState.Paused)
                {
                    AudioItem currentItem = episode.playlist.getCurrentItem();
                    if(currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem()))
                        episode.blinkTime();
                }
            } else
            {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                if(servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getPlayerMode() == 2)
                {
                    String className = episode.getClass().getName();
                    // Matches when the stored class name equals this activity's, or when this
                    // class name contains the stored activity name.
                    if(className.equals(servicePlaylist.getActivityClassName()) || className.contains(servicePlaylist.getActivityName()))
                    {
                        episode.playlist = servicePlaylist;
                        episode.loadTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        episode.audioBound = false;
        episode.audioService = null;
    }
}
