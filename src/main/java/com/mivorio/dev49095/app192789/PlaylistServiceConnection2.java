/*
 * Binds Podcast4763 to the audio playback service and reconciles playlists. When the service
 * already holds this same playlist, the screen adopts the service's instance and the adapter
 * follows it. When the service's playlist is null or empty, it is given the screen's playlist. A
 * different non-empty service playlist is left untouched, and then the list and options menu
 * refresh.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection2 implements ServiceConnection {
    final Podcast4763 podcast;

    PlaylistServiceConnection2(Podcast4763 podcast) {
        this.podcast = podcast;
    }

    public final void onServiceConnected(ComponentName className,
                                         IBinder binder) {
        this.podcast.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        // serviceConnected is set before the null check, so it is true even if getService returned
        // null.
        this.podcast.serviceConnected = true;

        Podcast4763.refreshPlaybackUi();

        if ((this.podcast.playlist != null) && (this.podcast.audioService != null)) {
            Playlist active = this.podcast.audioService.getPlaylist();
            if ((active != null) && (active.size() != 0)) {
                // After adopting, the screen, adapter and service all use one playlist object.
                if (this.podcast.playlist.isSamePlaylist(active)) {
                    this.podcast.playlist = active;

                    this.podcast.audioService.refreshPlaylist();

                    this.podcast.audioService.setActive(Podcast4763.isServiceActive());
                    Podcast4763.isServiceActive();

                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                    if (listAdapter != null)
                        listAdapter.setPlaylist(active);
                }
            } else {
                // An empty service gets this screen's playlist, is refreshed, and then has its
                // active flag set from Podcast4763.isServiceActive().
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setActive(Podcast4763.isServiceActive());
            }

            Podcast4763.isServiceActive();
            Podcast4763.refreshList(this.podcast);
        }

        this.podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; the audioService reference is kept.
        this.podcast.serviceConnected = false;
    }
}
