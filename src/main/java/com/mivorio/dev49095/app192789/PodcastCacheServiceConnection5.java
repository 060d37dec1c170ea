package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection5 implements ServiceConnection {
    final Podcast4894 owner;

    PodcastCacheServiceConnection5(Podcast4894 podcast) {
        this.owner = podcast;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.owner.cacheBound = true;
        // Each podcast screen loads its own cache file.
        this.owner.audioCacheService.loadCache("Podcast4894_cache.dat");
        Podcast4894.isServiceActive();
        // Cache updates are turned on in the player only when it plays this screen's playlist.
        if (this.owner.audioService != null && this.owner.playlist != null && this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist())) {
            this.owner.audioService.setActive(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
        if (adapter != null) {
            // Hands the cache service to the adapter. It is removed again on disconnect.
            adapter.setCacheManager(this.owner.audioCacheService);
        }
        Podcast4894.refreshList(this.owner);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.owner.cacheBound = false;
        Podcast4894.clearCacheService(this.owner);
        Podcast4894.isServiceActive();
        PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
        if (adapter != null) {
            // Cleared so the adapter stops using the disconnected cache service.
            adapter.setCacheManager(null);
        }
    }
}
