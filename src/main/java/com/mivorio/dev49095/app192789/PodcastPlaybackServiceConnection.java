/*
 * Binds the podcast list screen to the playback service. On connect it stores the service, then
 * does one of two things: it adopts the service's playlist when that playlist matches the local
 * one, or it hands the local playlist to an empty service. It then refreshes the list and rebuilds
 * the options menu. A different non-empty service playlist is left in place. Disconnect only
 * clears the bound flag.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlaybackServiceConnection implements ServiceConnection {
    final Podcast4894 owner;

    PodcastPlaybackServiceConnection(Podcast4894 podcast) {
        this.owner = podcast;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.owner.playerBound = true;
        Podcast4894.access$3000();
        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist service_playlist = this.owner.audioService.getPlaylist();
            if (service_playlist != null && service_playlist.size() != 0) {
                if (this.owner.playlist.isSamePlaylist(service_playlist)) {
                    // Taking the service's instance, and pointing the adapter at it, keeps the
                    // list rows in step with the player's copy.
                    this.owner.playlist = service_playlist;
                    this.owner.audioService.refreshPlaylist();
                    this.owner.audioService.setActive(Podcast4894.isServiceActive());
                    Podcast4894.isServiceActive();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(service_playlist);
                    }
                }
            } else {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refreshPlaylist();
                this.owner.audioService.setActive(Podcast4894.isServiceActive());
            }
            Podcast4894.isServiceActive();
            Podcast4894.refreshList(this.owner);
        }
        // The menu is invalidated even without a playlist, so its items reflect the newly bound
        // player.
        this.owner.invalidateOptionsMenu();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.owner.playerBound = false;
    }
}
