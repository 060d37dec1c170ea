/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, requests
 * the episode cache file, refreshes the current track's status, restores saved progress when
 * needed and updates the download menu. On disconnect it clears the service reference and the
 * bound flag.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection2 implements ServiceConnection {
    final Podcast4762_Episode episode;

    EpisodeCacheConnection2(Podcast4762_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName className,
                                         IBinder binder) {
        this.episode.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
        // cacheBound is set even when getService returns null; in that case the remaining steps
        // are skipped.
        this.episode.cacheBound = true;

        if (this.episode.audioCacheService != null) {
            this.episode.audioCacheService.requestCache("Podcast4762_cache.dat");

            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
                if (item != null) {
                    this.episode.refreshStatus(item.getUri());
                    if (this.episode.audioService != null) {
                        // Saved progress is restored from the cache unless the playback service is
                        // already on this playlist and on this track index; with no playback
                        // service bound, it is always restored.
                        boolean restoreNeeded = (!this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) || (this.episode.audioService.getTrackIndex() != this.episode.currentTrack);
                        if (restoreNeeded)
                            this.episode.restoreProgress(item.getUri());
                    } else {
                        this.episode.restoreProgress(item.getUri());
                    }
                }

                // Runs whenever a playlist exists, even if the current track has no item.
                this.episode.updateDownloadMenuItems();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.episode.cacheBound = false;
        this.episode.audioCacheService = null;
    }
}
