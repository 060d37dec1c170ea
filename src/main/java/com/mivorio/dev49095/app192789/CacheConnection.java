/*
 * Connects the podcast list screen to the cache service. Connecting stores the service, sets
 * audioCacheBound, requests this screen's cache file and marks the playback service active when it
 * holds this screen's playlist. It then gives the adapter the cache and refreshes the list.
 * Disconnecting clears the flag, calls clearCacheService and detaches the cache from the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
	
    final Podcast4762 podcast;
    
    CacheConnection(Podcast4762 activity) {
        this.podcast = activity;
    }

    /**
     * Loads this screen's cache file and hands the cache to the adapter. audioCacheBound tracks
     * this cache binding.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
    	podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    	podcast.audioCacheBound = true;
    	podcast.audioCacheService.requestCache("Podcast4762_cache.dat");
        Podcast4762.isServiceActive();
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
        	podcast.audioService.setActive(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheManager(podcast.audioCacheService);
        }
        Podcast4762.refreshList(podcast);
    }

    public final void onServiceDisconnected(ComponentName name) {
    	podcast.audioCacheBound = false;
        Podcast4762.clearCacheService(podcast);
        Podcast4762.isServiceActive();
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // The adapter is handed null so it stops reading from a cache that is no longer
            // connected.
            adapter.setCacheManager(null);
        }
    }
}
