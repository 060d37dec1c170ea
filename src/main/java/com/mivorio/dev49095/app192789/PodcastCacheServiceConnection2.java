/*
 * Connects the podcast list to the cache service. On connect it stores the service, loads the same
 * cache file the episode screen requests, recomputes the order, marks the player active if it runs
 * this playlist, and gives the cache to the list adapter before refreshing the list. Disconnect
 * undoes this, and the adapter is handed null.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection2 implements ServiceConnection {
    final Podcast4768 podcast;

    PodcastCacheServiceConnection2(Podcast4768 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        podcast.audioCacheBound = true;
        podcast.audioCacheService.requestCache("Podcast4768_cache.dat");
        podcast.currentPlaybackOrder();
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            // The player is marked active only when it already holds this screen's playlist.
            podcast.audioService.setActive(true);
        }
        PlaylistAdapter listadapter = (PlaylistAdapter)podcast.getListAdapter();
        if (listadapter != null) {
            listadapter.setCacheManager(podcast.audioCacheService);
        }
        // The list is refreshed only after the adapter has its cache manager, so rows can read
        // cache state.
        Podcast4768.refreshList(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        Podcast4768.clearCacheService(podcast);
        // The order is recomputed while the adapter still holds its old cache manager, which is
        // cleared just below.
        podcast.currentPlaybackOrder();
        PlaylistAdapter listadapter = (PlaylistAdapter)podcast.getListAdapter();
        if (listadapter != null) {
            listadapter.setCacheManager(null);
        }
    }
}
