/*
 * Connects the Podcast4770 list screen to the playback service. On connect it stores the service
 * and marks it bound. With a local playlist, it adopts the service's playlist when both match, or
 * installs the local one when the service holds none. It then refreshes the list through
 * Podcast4770.refreshList. The options menu is invalidated on each connect. Disconnect clears only
 * serviceBound, so audioService keeps its last value.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioServiceConnection implements ServiceConnection
{
    final Podcast4770 podcast;

    PodcastAudioServiceConnection(Podcast4770 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        podcast.serviceBound = true;
        Podcast4770.access$3000();
        if (podcast.playlist != null && podcast.audioService != null)
        {
            Playlist playlist = podcast.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // When the service holds a different non-empty playlist, neither side is changed.
                if (podcast.playlist.isSamePlaylist(playlist))
                {
                    PlaylistAdapter adapter;
                    // Adopting the service's instance and giving it to the adapter keeps the list
                    // rows and the service on the same playlist object.
                    podcast.playlist = playlist;
                    podcast.audioService.refreshPlaylist();
                    podcast.audioService.setActive(Podcast4770.isServiceActive());
                    Podcast4770.isServiceActive();
                    adapter = (PlaylistAdapter)podcast.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // A service with no playlist or an empty one receives this screen's playlist,
                // refreshes it and gets the active flag.
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setActive(Podcast4770.isServiceActive());
            }
            Podcast4770.isServiceActive();
            Podcast4770.refreshList(podcast);
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        podcast.serviceBound = false;
    }
}
