/*
 * Binds Podcast4772_Episode to the cache service. On connect it stores the service and opens the
 * Podcast4772_cache.dat cache, then refreshes the current track's cache status, its saved progress
 * and the download items. On disconnect it clears the bound flag and the service field.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection5 implements ServiceConnection
{
    final Podcast4772_Episode episode;

    EpisodeCacheConnection5(Podcast4772_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        episode.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // cacheBound is set before the null check, so it is true even when getService returned
        // null.
        episode.cacheBound = true;
        if(episode.audioCacheService != null)
        {
            episode.audioCacheService.requestCache("Podcast4772_cache.dat");
            if(episode.playlist != null)
            {
                AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
                if(currentItem != null)
                {
                    episode.updateCacheStatus(currentItem.getUri());
                    if(episode.audioService != null)
                    {
                        boolean sameTrack;
                        // Saved progress is skipped only when the service is on this playlist at
                        // the same index: service index 4 with currentTrack 4 skips it, while
                        // index 3 still calls updateProgressFor.
                        if(episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack)
                            sameTrack = true;
                        else
                            sameTrack = false;
                        if(!sameTrack)
                            episode.updateProgressFor(currentItem.getUri());
                    } else
                    {
                        episode.updateProgressFor(currentItem.getUri());
                    }
                }
                // Called whenever a playlist exists, even if the current item was null.
                episode.updateDownloadItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
