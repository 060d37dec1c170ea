/*
 * Connects the episode screen to the cache service. On connect it stores the service, asks it to
 * load its cache file, and then pulls the status, saved progress and menu state for the track
 * being shown. On disconnect it drops the reference and clears the bound flag.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection3 implements ServiceConnection {
    final Podcast4768_Episode episode;

    EpisodeCacheServiceConnection3(Podcast4768_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        episode.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // cacheBound is set before the null check, so it is true even when getService returned
        // null.
        episode.cacheBound = true;
        if (episode.audioCacheService != null) {
            episode.audioCacheService.requestCache("Podcast4768_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null) {
                    episode.updateStatusFromCache(item.getUri());
                    if (episode.audioService != null) {
                        boolean flag = false;
                        // Saved progress is loaded only when the player is not on this exact
                        // playlist and track; otherwise the seek bar follows the live player
                        // position.
                        if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex) {
                            flag = true;
                        }
                        if (!flag) {
                            episode.updateProgressFromCache(item.getUri());
                        }
                    } else {
                        episode.updateProgressFromCache(item.getUri());
                    }
                }
                // The menu refresh runs whenever a playlist exists, even if trackIndex finds no
                // item.
                episode.refreshDownloadMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
