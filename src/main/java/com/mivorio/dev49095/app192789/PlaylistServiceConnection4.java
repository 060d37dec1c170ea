/*
 * Attaches the podcast screen to the audio service and reconciles playlists. An empty service
 * takes the screen's playlist. A service already holding the same playlist has its copy adopted by
 * the screen and its adapter. In both cases the repeat mode is pushed to the service. A different,
 * non-empty service playlist is left alone, though the list is still redrawn.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class PlaylistServiceConnection4 implements ServiceConnection {
    final Podcast4767 podcast;

    PlaylistServiceConnection4(Podcast4767 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iService) {
        this.podcast.audioService = (AudioService)((ServiceBinder)iService).getService();
        this.podcast.audioBound = true;
        Podcast4767.refreshPlaybackState();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist p = this.podcast.audioService.getPlaylist();
            if (p == null || p.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refreshPlaylist();
                AudioService audioService = this.podcast.audioService;
                audioService.setRepeatMode(Podcast4767.getRepeatMode());
            } else if (this.podcast.playlist.isSamePlaylist(p)) {
                // The service's instance replaces the screen's own, so both now work on the same
                // object.
                this.podcast.playlist = p;
                this.podcast.audioService.refreshPlaylist();
                AudioService audioService = this.podcast.audioService;
                audioService.setRepeatMode(Podcast4767.getRepeatMode());
                Podcast4767.getRepeatMode();
                ListAdapter adapter = this.podcast.getListAdapter();
                PlaylistAdapter pla = (PlaylistAdapter)adapter;
                if (pla != null) {
                    pla.setPlaylist(p);
                }

            }

            Podcast4767.getRepeatMode();
            this.podcast.refreshList();
        }
        // The menu is rebuilt even when the screen has no playlist.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.podcast.audioBound = false;
    }
}
