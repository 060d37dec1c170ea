/*
 * Binds the episode screen to the cache service. On connect it stores the service on the
 * Podcast4773_Episode and requests its cache file, then refreshes the status, progress and menu
 * for the episode at trackIndex. On disconnect it clears both the reference and the flag, so
 * readers of audioCache must check for null.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the episode screen's AudioCacheService. On
 * connect, stores the {@link AudioCacheService} reference, sets
 * {@code cacheBound}, loads the cache file and refreshes the current
 * episode's status. On disconnect, clears it.
 */
final class CacheServiceConnection4
    implements ServiceConnection
{

    CacheServiceConnection4(Podcast4773_Episode podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // cacheBound becomes true even when getService returns null. The work below runs only when
        // a service was obtained.
        podcast.audioCache = (AudioCacheService)((ServiceBinder)service).getService();
        podcast.cacheBound = true;
        if (podcast.audioCache != null)
        {
            // requestCache is called first, before any status or progress lookup for the episode.
            podcast.audioCache.requestCache("Podcast4773_cache.dat");
            if (podcast.playlist != null)
            {
                AudioItem item = podcast.playlist.getItem(podcast.trackIndex);
                if (item != null)
                {
                    String url = item.getUri();
                    podcast.refreshStatusFor(url);
                    // Progress is read for this URL only when there is no audio service, the
                    // service holds another playlist, or the service is on another track index.
                    // Otherwise updateProgressFor is skipped for this track.
                    if (podcast.audioService == null || !podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()) || podcast.audioService.getTrackIndex() != podcast.trackIndex)
                    {
                        podcast.updateProgressFor(url);
                    }
                }
                podcast.refreshMenuState();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        podcast.cacheBound = false;
        podcast.audioCache = null;
    }

    private final Podcast4773_Episode podcast;
}
