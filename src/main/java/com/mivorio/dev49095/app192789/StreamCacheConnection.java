/*
 * Performs the same cache hookup for the Podcast4773 screen, using its own Podcast4773_cache.dat.
 * On connect it stores the service, sets the bound flag, activates the audio service when it plays
 * this playlist, passes the cache to the list adapter and refreshes the list. Disconnect clears
 * both and unsets the adapter's cache.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamCacheConnection implements ServiceConnection
{
    final Podcast4773 podcast;

    StreamCacheConnection(Podcast4773 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder ibinder)
    {
        podcast.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        podcast.audioCacheBound = true;
        // The service is used without a null check, so the binder must yield one.
        podcast.audioCacheService.requestCache("Podcast4773_cache.dat");
        Podcast4773.isServiceActive();
        if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
            podcast.audioService.setActive(true);
        PlaylistAdapter podcastlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if(podcastlistadapter != null)
            podcastlistadapter.setCacheManager(podcast.audioCacheService);
        Podcast4773.refreshList(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        podcast.audioCacheBound = false;
        Podcast4773.clearCacheService(podcast);
        Podcast4773.isServiceActive();
        PlaylistAdapter podcastlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if(podcastlistadapter != null)
            podcastlistadapter.setCacheManager(null);
    }
}
