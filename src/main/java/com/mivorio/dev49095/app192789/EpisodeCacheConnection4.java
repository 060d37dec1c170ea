/*
 * Attaches an episode screen to the audio cache service. On connect it stores the service, opens
 * the shared cache file and refreshes the download status of the episode's current track. It also
 * restores that track's saved position, unless the audio service sits on the same playlist and
 * track. On disconnect it clears the flag and the reference.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection4 implements ServiceConnection {
    final Podcast4767_Episode episode;

    EpisodeCacheConnection4(Podcast4767_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iService) {
        this.episode.audioCacheService = (AudioCacheService)((ServiceBinder)iService).getService();
        // The flag is set before the null check, so it is true even if getService returned null.
        this.episode.cacheConnected = true;
        if (this.episode.audioCacheService != null) {
            this.episode.audioCacheService.requestCache("Podcast4767_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if (item != null) {
                    this.episode.updateStatusForFile(item.getUri());
                    if (this.episode.audioService != null) {
                        boolean isSame = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
                        if (isSame && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
                            isSame = true;
                        }
                        else {
                            isSame = false;
                        }
                        // The cached position is applied only when the service is on another
                        // playlist or track.
                        if (!isSame) {
                            this.episode.updateProgressFromCache(item.getUri());
                        }
                    }
                    else {
                        this.episode.updateProgressFromCache(item.getUri());
                    }
                }
                // Runs whenever a playlist exists, even if the track index held no item.
                this.episode.refreshDownloadMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.episode.cacheConnected = false;
        this.episode.audioCacheService = null;
    }
}
