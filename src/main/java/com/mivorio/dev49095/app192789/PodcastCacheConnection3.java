/*
 * Connects the Podcast4772 list screen to the cache service. On connect it stores the service,
 * opens Podcast4772_cache.dat, marks the audio service active when it plays this playlist, gives
 * the cache to the list adapter and refreshes the list. Disconnect clears the flag and the
 * service, and takes the cache back from the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection3 implements ServiceConnection
{
    final Podcast4772 podcast;

    PodcastCacheConnection3(Podcast4772 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder ibinder)
    {
        podcast.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        podcast.audioCacheBound = true;
        // There is no null check here, so getService must return a service.
        podcast.audioCacheService.requestCache("Podcast4772_cache.dat");
        Podcast4772.isServiceActive();
        if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
            podcast.audioService.setActive(true);
        PlaylistAdapter podcastlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if(podcastlistadapter != null)
            podcastlistadapter.setCacheManager(podcast.audioCacheService);
        Podcast4772.refreshList(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        podcast.audioCacheBound = false;
        Podcast4772.clearCacheService(podcast);
        Podcast4772.isServiceActive();
        PlaylistAdapter podcastlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if(podcastlistadapter != null)
            podcastlistadapter.setCacheManager(null);
    }
}
