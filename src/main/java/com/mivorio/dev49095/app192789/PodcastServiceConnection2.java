/*
 * Binds the podcast list screen to the playback service. When the service has no playlist, it
 * installs this screen's playlist. When both hold the same playlist, it adopts the service's
 * instance and pushes it into the list adapter. A different non-empty playlist in the service is
 * left in place. The list and the options menu are refreshed afterwards.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection2 implements ServiceConnection {

    final Podcast4765 podcast;


    PodcastServiceConnection2 (Podcast4765 podcast) {
        this.podcast = podcast;
    }


    public final void onServiceConnected (ComponentName className, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService ();
        podcast.serviceBound = true;

        Podcast4765.logPlaybackStateRefreshed ();

        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist current = podcast.audioService.getPlaylist ();

            if (current == null || current.size () == 0) {
                podcast.audioService.setPlaylist (podcast.playlist);
                podcast.audioService.refreshPlaylist ();
                podcast.audioService.setActive (Podcast4765.isServiceActive ());
            } else if (podcast.playlist.isSamePlaylist (current)) {
                podcast.playlist = current;
                podcast.audioService.refreshPlaylist ();
                podcast.audioService.setActive (Podcast4765.isServiceActive ());
                Podcast4765.isServiceActive ();
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter ();
                if (adapter != null) {
                    adapter.setPlaylist (current);
                }
            }

            Podcast4765.isServiceActive ();
            Podcast4765.refreshList (podcast);
        }

        // The options menu is rebuilt on every connect, including when no playlist is set.
        podcast.invalidateOptionsMenu ();
    }


    public final void onServiceDisconnected (ComponentName className) {
        // Only the flag is cleared; podcast.audioService keeps its last reference.
        podcast.serviceBound = false;
    }

}
