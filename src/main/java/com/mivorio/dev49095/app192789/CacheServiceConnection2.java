/*
 * Binds the podcast list screen to the audio cache service. On connect it stores the service and
 * the bound flag on the shared Podcast4764 instance, requests the cache file, hands the service to
 * the list adapter and refreshes the list. On disconnect it clears the flag and detaches the
 * adapter from the cache.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Podcast4764 podcast;

    CacheServiceConnection2(Podcast4764 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.requestCache("Podcast4764_cache.dat");
        Podcast4764.isServiceActive();
        // The audio service is marked active only when it and this screen's playlist both exist
        // and the service holds the same playlist.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setActive(true);
        }
        // The adapter may not exist yet, so a null adapter is skipped; it reaches the cache
        // service only through setCacheManager.
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheManager(this.podcast.audioCacheService);
        }
        Podcast4764.refreshList(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        Podcast4764.clearCacheService(this.podcast);
        Podcast4764.isServiceActive();
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheManager(null);
        }
    }
}
