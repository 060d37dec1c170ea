/*
 * Binds the Podcast4763 playlist screen to the audio cache service. On connect it stores the
 * service, requests its cache file and marks the playback service active if it is on this
 * playlist. It then gives the list adapter the cache manager and refreshes the list. On disconnect
 * it clears the bound flag and the service and detaches the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheConnection implements ServiceConnection {
    final Podcast4763 podcast;

    PlaylistCacheConnection(Podcast4763 podcast) {
        this.podcast = podcast;
    }

    public final void onServiceConnected(ComponentName className,
                                         IBinder binder) {
        this.podcast.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        this.podcast.audioCacheBound = true;

        this.podcast.audioCacheService.requestCache("Podcast4763_cache.dat");

        Podcast4763.isServiceActive();

        // The playback service is marked active only when it is bound and holds this same
        // playlist.
        if ((this.podcast.audioService != null) && (this.podcast.playlist != null) && (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())))
            this.podcast.audioService.setActive(true);

        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheManager(this.podcast.audioCacheService);
        }
        Podcast4763.refreshList(this.podcast);
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.podcast.audioCacheBound = false;

        Podcast4763.clearCacheService(this.podcast);

        Podcast4763.isServiceActive();

        // Setting the adapter's cache manager to null stops it from reading the disconnected
        // service.
        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null)
            listAdapter.setCacheManager(null);
    }
}
