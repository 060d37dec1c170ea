/*
 * Connects the Podcast4770 list to the cache service. On connect it stores the service, opens the
 * named cache and marks the playback service active when it plays this screen's playlist. It then
 * hands the cache to the list adapter and refreshes the list. Disconnect clears the flag, drops
 * the cache service through clearCacheService and detaches it from the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection3 implements ServiceConnection
{
    final Podcast4770 podcast;

    PodcastCacheServiceConnection3(Podcast4770 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        podcast.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        podcast.audioCacheBound = true;
        podcast.audioCacheService.requestCache("Podcast4770_cache.dat");
        Podcast4770.isServiceActive();
        // setActive(true) is sent only when the playback service holds the same playlist as this
        // screen.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
            podcast.audioService.setActive(true);
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null)
        {
            adapter.setCacheManager(podcast.audioCacheService);
        }
        Podcast4770.refreshList(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        podcast.audioCacheBound = false;
        // The adapter is detached after the podcast's cache reference is cleared, so no list row
        // keeps reading the disconnected service.
        Podcast4770.clearCacheService(podcast);
        Podcast4770.isServiceActive();
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null)
        {
            adapter.setCacheManager(null);
        }
    }
}
