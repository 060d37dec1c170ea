package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the podcast list's AudioCacheService. On
 * connect, stores the {@link AudioCacheService} reference, sets
 * {@code audioCacheBound}, loads the cache file and hands the cache
 * to the list adapter. When disconnected, detaches the cache from the
 * list adapter.
 */
final class PodcastCacheServiceConnection4
    implements ServiceConnection
{

    PodcastCacheServiceConnection4(Podcast4790 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        podcast.audioCacheBound = true;
        podcast.audioCacheService.requestCache("Podcast4790_cache.dat");
        Podcast4790.isServiceActive();
        // Caching in the audio service is enabled only when it holds this activity's playlist.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
        {
            podcast.audioService.setActive(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null)
        {
            // Without an adapter, the cache is not handed on here.
            adapter.setCacheManager(podcast.audioCacheService);
        }
        Podcast4790.refreshList(podcast);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        podcast.audioCacheBound = false;
        // audioCacheBound is cleared, but audioCacheService itself keeps its reference here.
        Podcast4790.clearCacheService(podcast);
        Podcast4790.isServiceActive();
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null)
        {
            adapter.setCacheManager(null);
        }
    }

    private final Podcast4790 podcast;
}
