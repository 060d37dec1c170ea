/*
 * Binds the podcast screen to the audio cache service. On connect it stores the service, opens
 * this screen's cache file, and marks the audio service active if it holds the same playlist. It
 * then hands the cache to the list adapter and redraws the list. On disconnect it clears the bound
 * flag, releases the cache and detaches the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class CacheServiceConnection3 implements ServiceConnection {
    final Podcast4767 podcast;

    CacheServiceConnection3(Podcast4767 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iService) {
        this.podcast.cacheService = (AudioCacheService)((ServiceBinder)iService).getService();
        this.podcast.audioCacheBound = true;
        // The cache file is opened before the adapter receives the service and before refreshList
        // runs.
        this.podcast.cacheService.requestCache("Podcast4767_cache.dat");
        Podcast4767.getRepeatMode();
        if (this.podcast.audioService != null && this.podcast.playlist != null) {
            boolean audioServiceIsSame = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
            if (audioServiceIsSame) {
                this.podcast.audioService.setActive(true);
            }
        }
        ListAdapter adapter = this.podcast.getListAdapter();
        // The adapter must be a PlaylistAdapter or null, or the cast throws.
        PlaylistAdapter pla = (PlaylistAdapter)adapter;
        if (pla != null) {
            pla.setCacheManager(this.podcast.cacheService);
        }

        this.podcast.refreshList();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.podcast.audioCacheBound = false;
        this.podcast.releaseCache();
        Podcast4767.getRepeatMode();
        ListAdapter adapter = this.podcast.getListAdapter();
        PlaylistAdapter pla = (PlaylistAdapter)adapter;
        if (pla != null) {
            // Passing null detaches the adapter from the service that has gone away.
            pla.setCacheManager(null);
        }
    }
}
