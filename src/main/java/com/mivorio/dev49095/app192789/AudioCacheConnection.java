/*
 * Binds the list activity to the cache service. On connect it stores the service and bound flag on
 * the shared Podcast4760 fields and loads the named cache file. It marks the audio service active
 * when both hold the same playlist, hands the cache to the list adapter and refreshes the list. On
 * disconnect it clears the flag and the service and detaches the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection
{
    final Podcast4760 podcast;

    AudioCacheConnection(Podcast4760 podcast)
    {
        this.podcast = podcast;
    }

    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        podcast.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheBound = true;
        podcast.cacheService.requestCache("Podcast4760_cache.dat");
        Podcast4760.isServiceActive();
        // Either service may still be unbound here, so both must exist before the playlists can be
        // compared.
        if (podcast.audioService != null && podcast.playlist != null)
        {
            if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
            {
                podcast.audioService.setActive(true);
            }
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null)
        {
            adapter.setCacheManager(podcast.cacheService);
        }
        Podcast4760.refreshList(podcast);
    }

    public final void onServiceDisconnected(ComponentName className)
    {
        podcast.cacheBound = false;
        Podcast4760.clearCacheService(podcast);
        Podcast4760.isServiceActive();
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null)
        {
            // Null detaches the adapter from the cache that is going away.
            adapter.setCacheManager(null);
        }
    }
}
