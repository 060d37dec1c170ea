/*
 * Connects a Podcast4771 list screen to the playback service and reconciles their playlists. On
 * connect it stores the service, marks it bound and updates the seek bar. With a local playlist,
 * it either adopts the service's matching playlist or gives the local one to a service that holds
 * none, then refreshes the list. The options menu is invalidated on every connect. Disconnect only
 * clears the bound flag and keeps the audioService reference.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAltAudioServiceConnection implements ServiceConnection
{
    final Podcast4771 podcast;

    PodcastAltAudioServiceConnection(Podcast4771 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        podcast.serviceBound = true;
        Podcast4771.updateSeekBar();
        if (podcast.playlist != null && podcast.audioService != null)
        {
            Playlist playlist = podcast.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // A service holding a different non-empty playlist is left untouched on both
                // sides; the list is still refreshed below.
                if (podcast.playlist.isSamePlaylist(playlist))
                {
                    PlaylistAdapter adapter;
                    // Taking the service's instance lets the screen, the service and the adapter
                    // share one playlist object.
                    podcast.playlist = playlist;
                    podcast.audioService.refreshPlaylist();
                    podcast.audioService.setActive(Podcast4771.isServiceActive());
                    Podcast4771.isServiceActive();
                    adapter = (PlaylistAdapter)podcast.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // A missing or empty service playlist is replaced by the screen's, then refreshed
                // and marked active.
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setActive(Podcast4771.isServiceActive());
            }
            Podcast4771.isServiceActive();
            podcast.refreshList();
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        podcast.serviceBound = false;
    }
}
