/*
 * Binds the podcast list screen to the audio cache service. On connect it loads the podcast cache
 * file, marks the audio service active when it holds this same playlist, gives the list adapter
 * the cache service and refreshes the list. On disconnect it clears the service and detaches it
 * from the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection implements ServiceConnection {

    final Podcast4765 podcast;


    PodcastCacheServiceConnection (Podcast4765 podcast) {
        this.podcast = podcast;
    }


    public final void onServiceConnected (ComponentName className, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService ();
        podcast.audioCacheBound = true;
        podcast.audioCacheService.loadCache ("Podcast4765_cache.dat");

        Podcast4765.isServiceActive ();

        if (podcast.audioService != null && podcast.playlist != null
            && podcast.playlist.isSamePlaylist (podcast.audioService.getPlaylist ())) {

            podcast.audioService.setActive (true);
        }

        // getListAdapter returns null until an adapter is set, so both callbacks check before
        // passing the cache service along.
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter ();

        if (adapter != null) {
            adapter.setCacheManager (podcast.audioCacheService);
        }

        Podcast4765.refreshList (podcast);
    }


    public final void onServiceDisconnected (ComponentName className) {
        podcast.audioCacheBound = false;

        Podcast4765.clearCacheService (podcast);
        Podcast4765.isServiceActive ();

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter ();

        if (adapter != null) {
            adapter.setCacheManager (null);
        }
    }

}
