/*
 * Attaches a Podcast4766 episode screen to the audio cache service and opens its cache file. For
 * the current track, it refreshes the download status and restores the cached position, unless the
 * audio service sits on that same playlist and track. On disconnect it clears the flag and the
 * reference.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection5 implements ServiceConnection {
    final Podcast4766_Episode episode;

    EpisodeServiceConnection5(Podcast4766_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iService) {
        this.episode.audioCacheService = (AudioCacheService)((ServiceBinder)iService).getService();
        // cacheBound becomes true before the null check, so it is set even if getService returned
        // null.
        this.episode.cacheBound = true;
        if (this.episode.audioCacheService != null) {
            this.episode.audioCacheService.requestCache("Podcast4766_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if (item != null) {
                    this.episode.refreshDownloadStatus(item.getUri());
                    if (this.episode.audioService != null) {
                        boolean useCurrent = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
                        if (useCurrent && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
                            useCurrent = true;
                        } else {
                            useCurrent = false;
                        }
                        // Cached progress is applied when no audio service is bound, or when the
                        // service is on another playlist or track.
                        if (!useCurrent) {
                            this.episode.updateProgressFromCache(item.getUri());
                        }
                    } else {
                        this.episode.updateProgressFromCache(item.getUri());
                    }
                }

                // Menu items refresh whenever a playlist exists, even if the track index held no
                // item.
                this.episode.refreshMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.episode.cacheBound = false;
        this.episode.audioCacheService = null;
    }
}
