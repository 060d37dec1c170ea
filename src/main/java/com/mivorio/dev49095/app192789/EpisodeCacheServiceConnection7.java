/*
 * Links the episode screen to the audio cache service. On connect it stores the service, loads the
 * episode's cache file, and updates the status for the current track. It then restores that
 * track's saved position unless the player is already on it. On disconnect it clears the service
 * reference and the bound flag.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection7 implements ServiceConnection {
    final Podcast4792_Episode owner;

    EpisodeCacheServiceConnection7(Podcast4792_Episode episode) {
        this.owner = episode;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.owner.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        this.owner.cacheBound = true;
        if (this.owner.audioCache != null) {
            this.owner.audioCache.loadCache("Podcast4792_cache.dat");
            if (this.owner.playlist != null) {
                AudioItem item = this.owner.playlist.getItem(this.owner.trackIndex);
                if (item != null) {
                    String filePath = item.getUri();
                    this.owner.updateStatusForFile(filePath);
                    // Restoring is skipped when the playback service already plays this same
                    // playlist at this track index, so the cached position does not overwrite the
                    // live one.
                    if (this.owner.audioService == null || !this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist()) || this.owner.audioService.getTrackIndex() != this.owner.trackIndex) {
                        this.owner.restoreProgress(filePath);
                    }
                }
                this.owner.refreshMenuItems();
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.owner.cacheBound = false;
        this.owner.audioCache = null;
    }
}
