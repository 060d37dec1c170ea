/*
 * Attaches the podcast list screen to the audio service. When both playlists exist, a missing or
 * empty service playlist is replaced by the screen's. A matching one is adopted by the screen and
 * passed to the list adapter. In both cases the service is refreshed and the list is redrawn. A
 * different, non-empty service playlist is kept. The options menu is invalidated on every connect.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3 implements ServiceConnection {
    final Podcast4764 podcast;

    PlaylistServiceConnection3(Podcast4764 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.podcast.serviceBound = true;
        Podcast4764.access$3000();
        if (!(this.podcast.playlist == null || this.podcast.audioService == null)) {
            Playlist playlist = this.podcast.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setActive(Podcast4764.isServiceActive());
            } else if (this.podcast.playlist.isSamePlaylist(playlist)) {
                // The screen and adapter then share the object returned by the service.
                this.podcast.playlist = playlist;
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setActive(Podcast4764.isServiceActive());
                Podcast4764.isServiceActive();
                PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Podcast4764.isServiceActive();
            Podcast4764.refreshList(this.podcast);
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared, and audioService keeps its last reference.
        this.podcast.serviceBound = false;
    }
}
