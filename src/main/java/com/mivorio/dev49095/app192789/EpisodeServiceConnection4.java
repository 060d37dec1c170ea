/*
 * Binds a Podcast4765_Episode screen to the audio service and settles which playlist both use. A
 * screen playlist equal to the service's non-empty one is replaced by the service's copy. A
 * different one is pushed to the service only when the service is not preparing, playing or
 * paused. A service with no playlist, or an empty one, always gets the screen's. Without a screen
 * playlist, the service's list is taken in player mode 2 when it names this activity, and its
 * current track is shown. Disconnect clears the reference and the bound flag.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection4 implements ServiceConnection
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                ServiceBinder audioBinder = (ServiceBinder) service;
                // audioBound is set only when a service is returned.
                episode.audioService = (AudioService) audioBinder.getService();
                if (episode.audioService != null)
                {
                    episode.audioBound = true;

                    // Syncs the seek bar before the playlist is reconciled.
                    episode.syncSeekBar();

                    if (episode.playlist != null)
                    {
                        Playlist serviceList = episode.audioService.getPlaylist();

                        // If the service already has a playlist, use that
                        // rather than what is in the database.
                        if (serviceList != null && serviceList.size() != 0)
                        {
                            // Double-check that the service is using
                            // the playlist.
                            if (episode.playlist.isSamePlaylist(serviceList))
                            {
                                // Get the changes to the playlist
                                // from the service, i.e. shuffle.
                                episode.playlist = serviceList;
                            }
                            else
                            {
                                // Playlist doesn't match; replace it unless
                                // the service is preparing, playing or paused.
                                PlayerState playerState = serviceList.getPlayerState();
                                // If the service is busy with another list, it keeps that list,
                                // and the screen's playlist is left unchanged.
                                if (playerState != PlayerState.Preparing &&
                                        playerState != PlayerState.Playing &&
                                        playerState != PlayerState.Paused)
                                {
                                    // Load the database playlist.
                                    episode.audioService.setPlaylist(episode.playlist);
                                    // Each branch that calls setPlaylist follows it with
                                    // refreshPlaylist.
                                    episode.audioService.refreshPlaylist();
                                }
                            }
                        }
                        else
                        {
                            // Reached when the service list is null or has size 0.
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.refreshPlaylist();
                        }

                        // Update menu items that depend on the
                        // playlist being loaded.
                        episode.invalidateOptionsMenu();

                        // Shows the paused meter only when the playlist's current index equals
                        // currentTrack, the service is paused, and the item matches the service's
                        // current item.
                        if (episode.audioService != null &&
                                episode.playlist.getCurrentIndex() == episode.currentTrack &&
                                episode.audioService.state == PlayerState.Paused)
                        {
                            AudioItem currentItem = episode.playlist.getCurrentItem();
                            if (currentItem != null &&
                                    currentItem.isSameItem(episode.audioService.getCurrentItem()))
                            {
                                // Make sure the position meter is
                                // in paused state.
                                episode.blinkTime();
                            }
                        }
                    }
                    else
                    {
                        // Load the playlist being used by the service.
                        Playlist serviceList = episode.audioService.getPlaylist();
                        // Only a non-empty list in player mode 2 is adopted.
                        if (serviceList != null &&
                                serviceList.size() > 0 &&
                                episode.audioService.getPlayerMode() == 2)
                        {
                            String className = episode.getClass().getName();
                            // Accepts either an exact class-name match or a stored activity name
                            // contained in the full class name.
                            if (className.equals(serviceList.getActivityClassName()) ||
                                    className.contains(serviceList.getActivityName()))
                            {
                                episode.playlist = serviceList;
                                // Shows the adopted list's current index on this screen.
                                episode.showTrack(episode.playlist.getCurrentIndex());
                            }
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // Cleared together so later null checks see the disconnect.
                episode.audioBound = false;
                episode.audioService = null;
            }

	EpisodeServiceConnection4(final Podcast4765_Episode episode) {
        this.episode = episode;
    }

    final Podcast4765_Episode episode;
}
