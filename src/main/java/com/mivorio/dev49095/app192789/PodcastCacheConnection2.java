/*
 * Connects a Podcast4766 list to the audio cache service. On connect it stores the service,
 * requests the cache file, marks the audio service active when it is playing this playlist, hands
 * the cache to the list adapter and refreshes the list. Disconnect clears the bound flag and the
 * cache via clearCacheService and removes the cache from the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection2 implements ServiceConnection
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                ServiceBinder cacheBinder = (ServiceBinder) service;
                podcast.audioCache = (AudioCacheService) cacheBinder.getService();
                podcast.cacheServiceBound = true;
                podcast.audioCache.requestCache("Podcast4766_cache.dat");
                Podcast4766.isServiceActive();

                // Tell the audio service the cache is available when
                // it is playing this playlist.
                if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
                    podcast.audioService.setActive(true);

                // The cast assumes the list adapter is a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null)
                    adapter.setCacheManager(podcast.audioCache);

                // Refreshes after the adapter has the cache, so rows can read cached states.
                podcast.refreshList();
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                podcast.cacheServiceBound = false;
                
                // Clears the flag before the cache itself.
                podcast.clearCacheService();
                Podcast4766.isServiceActive();
                
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                // Rows then stop reading from the lost service.
                if (adapter != null)
                    adapter.setCacheManager(null);
            }

	PodcastCacheConnection2(final Podcast4766 podcast) {
        this.podcast = podcast;
    }

    final Podcast4766 podcast;
}
