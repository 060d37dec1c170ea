/*
 * Connects the podcast list to the playback service. If the service has no playlist, it takes the
 * screen's playlist. If it holds the same one, the screen and the adapter switch to the service's
 * instance. A different playlist is left alone. Disconnect only clears serviceBound; audioService
 * keeps its last value.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection4 implements ServiceConnection {
    final Podcast4768 podcast;

    PodcastServiceConnection4(Podcast4768 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        podcast.serviceBound = true;
        Podcast4768.logPlaybackStateRefreshed();
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist playlist = podcast.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                // The active flag comes from Podcast4768.isServiceActive rather than being set to
                // true.
                podcast.audioService.setActive(Podcast4768.isServiceActive());
            } else if (podcast.playlist.isSamePlaylist(playlist)) {
                podcast.playlist = playlist;
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setActive(Podcast4768.isServiceActive());
                podcast.currentPlaybackOrder();
                PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    // The adapter gets the shared instance too, so the rows and the player read
                    // the same playlist object.
                    adapter.setPlaylist(playlist);
                }
            }
            // The order is recomputed and the list refreshed in every playlist case, including the
            // branch that left both playlists alone.
            podcast.currentPlaybackOrder();
            Podcast4768.refreshList(podcast);
        }
        // The options menu is rebuilt even when there is no playlist to sync.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
