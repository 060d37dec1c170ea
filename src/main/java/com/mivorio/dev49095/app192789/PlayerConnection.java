package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service in a player activity.
 *
 */
final class PlayerConnection implements ServiceConnection
{
    final Podcast4756_Episode episode;

    PlayerConnection(Podcast4756_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * When the audio service connects to the calling activity.
     */
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null)
        {
            // Store service status
            episode.serviceBound = true;

            // Set up progress callback
            episode.setupProgress();

            // Connect to existing playlist or create a new playlist.
            if (episode.playlist != null)
            {
                Playlist current = episode.audioService.getPlaylist();
                // There are three outcomes. An empty service playlist is replaced and started. A
                // matching one is adopted, so both sides share one instance. A different one is
                // replaced only when it is not preparing, playing or paused, so active playback is
                // never interrupted.
                if (current == null || current.size() == 0)
                {
                    // If we don't have a playlist, or it is empty, use this playlist.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                }
                else if (episode.playlist.isSamePlaylist(current))
                {
                    // If the playlist contains the same items, use the current playlist.
                    episode.playlist = current;
                }
                else if (current.getPlayerState() != PlayerState.Preparing &&
                         current.getPlayerState() != PlayerState.Playing &&
                         current.getPlayerState() != PlayerState.Paused)
                {
                    // If we have a playlist, and it contains a different list of items, and it is stopped, set the play list.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                }

                // The menu is refreshed after the playlist decision so its items reflect the
                // adopted or replaced playlist.
                episode.invalidateOptionsMenu();

                // If the requested index is equal to the current playlist index, resume if paused.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.state == PlayerState.Paused)
                {
                    // Check if the current item and current track are actually the same item.
                    AudioItem item = episode.playlist.getCurrentItem();
                    // Equal indexes are not enough, because that index may hold a different item.
                    // Playback resumes only for the same item.
                    if (item != null && item.isSameItem(episode.audioService.getCurrentItem()))
                    {
                        episode.resumePlayback();
                    }
                }
            }
            else
            {
                // No play list passed in.
                Playlist current = episode.audioService.getPlaylist();
                // The service's playlist is adopted only when it is non-empty, the playback state
                // is 2, and it belongs to this activity class by exact or partial name.
                if (current != null && current.size() > 0 && episode.audioService.getPlayerMode() == 2)
                {
                    String playerClassName = episode.getClass().getName();
                    if (playerClassName.equals(current.getActivityClassName()) || playerClassName.contains(current.getActivityName()))
                    {
                        episode.playlist = current;
                        Podcast4756_Episode.access$2800(episode, episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    /**
     * When the audio service disconnects from the calling activity.
     */
    public final void onServiceDisconnected(ComponentName className)
    {
        // Cleared so later callbacks see the service as gone and skip service calls.
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
