package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the Podcast4766 list screen. It syncs the service's playlist with the
 * screen's list and sets the service's cache flag.
 */
final class PodcastServiceConnection3 implements ServiceConnection
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                ServiceBinder audioBinder = (ServiceBinder) service;
                podcast.audioService = (AudioService) audioBinder.getService();
                // audioServiceBound is set before any null check, so it can be true with a null
                // audioService.
                podcast.audioServiceBound = true;

                Podcast4766.logPlaybackStateRefreshed();

                if (podcast.playlist != null && podcast.audioService != null)
                {
                    Playlist serviceList = podcast.audioService.getPlaylist();

                    // If the service already has a playlist, use that
                    // rather than what is in the database.
                    if (serviceList == null || serviceList.size() == 0)
                    {
                        // Start the stream playlist in the service.
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.refreshPlaylist();
                        // Caching on the service follows the host's static setting whenever this
                        // list is installed.
                        podcast.audioService.setActive(Podcast4766.isServiceActive());
                    }
                    else
                    {
                        // Double-check that the service is using
                        // the playlist.
                        if (podcast.playlist.isSamePlaylist(serviceList))
                        {
                            // Get the changes to the playlist
                            // from the service, i.e. shuffle.
                            podcast.playlist = serviceList;
                            // The adopted service list is prepared again, and its cache flag is
                            // reapplied.
                            podcast.audioService.refreshPlaylist();
                            podcast.audioService.setActive(Podcast4766.isServiceActive());
                            Podcast4766.isServiceActive();

                            // Refresh view so repeat and shuffle order
                            // updates will show in the list view.
                            PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                            // The adapter gets the service's list so that repeat and shuffle order
                            // show in the rows.
                            if (adapter != null)
                                adapter.setPlaylist(serviceList);
                        }
                    }
                    Podcast4766.isServiceActive();
                    // A service list with different items is left alone: nothing is prepared and
                    // no cache flag is changed.
                    podcast.refreshList();
                }

                // Refresh the options menu for the current playlist state.
                podcast.invalidateOptionsMenu();
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                podcast.audioServiceBound = false;
            }

	PodcastServiceConnection3(final Podcast4766 podcast) {
        this.podcast = podcast;
    }

    final Podcast4766 podcast;
}
