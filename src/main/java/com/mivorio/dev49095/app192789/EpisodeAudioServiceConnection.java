/*
 * Binds the episode screen to the playback service and reconciles the episode's playlist with the
 * one the service already holds. On connect it stores the service, marks it bound and refreshes
 * the playback UI. With its own playlist, the episode adopts the service's matching playlist or
 * hands over its own unless the service is preparing, playing or paused. Without one, it may adopt
 * the service's playlist and show its current track. Disconnect clears both the bound flag and the
 * service reference, so other code must test audioService for null.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection implements ServiceConnection
{
    final Podcast4770_Episode episode;

    EpisodeAudioServiceConnection(Podcast4770_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // A null service from the binder leaves audioServiceBound unchanged and skips every step
        // below.
        episode.audioService = (AudioService)((ServiceBinder)binder).getService();
        if (episode.audioService != null)
        {
            episode.audioServiceBound = true;
            episode.updatePlaybackUi();
            if (episode.playlist != null)
            {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    // A matching playlist is replaced by the service's instance, so the episode
                    // then reads the service's current index and state directly.
                    if (episode.playlist.isSamePlaylist(servicePlaylist))
                    {
                        episode.playlist = servicePlaylist;
                    } else
                    if (servicePlaylist.getPlayerState() != PlayerState.Preparing && servicePlaylist.getPlayerState() != PlayerState.Playing && servicePlaylist.getPlayerState() != PlayerState.Paused)
                    {
                        // A different playlist is pushed to the service only while the service is
                        // not preparing, playing or paused, so a running or paused session of
                        // another playlist is left alone.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.refreshPlaylist();
                    }
                } else
                {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                }
                episode.invalidateOptionsMenu();
                // The time label blinks only when the playlist's current index is the episode's
                // shown track, the service is paused and both sides report the same item.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack)
                {
                    AudioService service = episode.audioService;
                    if (service.state == PlayerState.Paused)
                    {
                        AudioItem audioItem = episode.playlist.getCurrentItem();
                        if (audioItem != null && audioItem.isSameItem(episode.audioService.getCurrentItem()))
                            episode.blinkTime();
                    }
                }
            } else
            {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0)
                {
                    AudioService service = episode.audioService;
                    int status = service.getPlayerMode();
                    // The service's playlist is adopted only in player mode 2, and only when it
                    // records this activity's class, either by full name or by a short name
                    // contained in it.
                    if (status == 2)
                    {
                        String className = episode.getClass().getName();
                        if (className.equals(servicePlaylist.getActivityClassName()) || className.contains(servicePlaylist.getActivityName()))
                        {
                            episode.playlist = servicePlaylist;
                            episode.showTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
