/*
 * Connects the podcast list screen to the playback service. On connect it stores the service and
 * sets audioServiceConnected. A service with no playlist receives the screen's; a matching
 * playlist is adopted and given to the adapter; a different one is left untouched. The list and
 * options menu are then refreshed, and disconnecting clears only the flag.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
	
	final Podcast4762 podcast;

    PlaylistServiceConnection(Podcast4762 podcast) {
        this.podcast = podcast;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
    	podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
    	podcast.audioServiceConnected = true;
        Podcast4762.refreshPlaylistView();
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist playlistFromService = podcast.audioService.getPlaylist();
            if (playlistFromService == null || playlistFromService.size() == 0) {
            	podcast.audioService.setPlaylist(podcast.playlist);
            	podcast.audioService.refreshPlaylist();
                podcast.audioService.setActive(Podcast4762.isServiceActive());
            } else if (podcast.playlist.isSamePlaylist(playlistFromService)) {
            	// The screen takes the service's instance, and the adapter gets it too, so all
            	// three read one shared playlist object.
            	podcast.playlist = playlistFromService;
            	podcast.audioService.refreshPlaylist();
                podcast.audioService.setActive(Podcast4762.isServiceActive());
                Podcast4762.isServiceActive();
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlistFromService);
                }
            }
            Podcast4762.isServiceActive();
            Podcast4762.refreshList(podcast);
        }
        podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName name) {
    	podcast.audioServiceConnected = false;
    }
}
