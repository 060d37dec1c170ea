/*
 * Handles the cache service binding for the episode screen. On connect it stores the service,
 * marks it bound and opens the named cache. With a playlist, it then refreshes status, progress
 * and menus for the current track. Disconnect clears the flag and the reference.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection4 implements ServiceConnection
{
    final Podcast4770_Episode episode;

    EpisodeCacheServiceConnection4(Podcast4770_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        episode.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // The bound flag is set before the null check, so it can be true while audioCacheService
        // is null.
        episode.cacheServiceBound = true;
        if (episode.audioCacheService != null)
        {
            episode.audioCacheService.requestCache("Podcast4770_cache.dat");
            if (episode.playlist != null)
            {
                AudioItem audioItem = episode.playlist.getItem(episode.currentTrack);
                if (audioItem != null)
                {
                    // Status always comes from the cache entry for the track's URI. Progress is
                    // read from the cache only when the playback service is not on this exact
                    // track, because then the progress updater supplies the live position.
                    episode.updateStatusFor(audioItem.getUri());
                    if (episode.audioService != null)
                    {
                        boolean isCurrentTrack;
                        // The track counts as current only for the same playlist and an equal
                        // index: a service at index 3 with the episode showing 3 skips the cache
                        // read.
                        if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack)
                            isCurrentTrack = true;
                        else
                            isCurrentTrack = false;
                        if (!isCurrentTrack)
                            episode.updateProgressFor(audioItem.getUri());
                    } else
                    {
                        episode.updateProgressFor(audioItem.getUri());
                    }
                }
                // Menu items are updated only when a playlist exists.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        episode.cacheServiceBound = false;
        episode.audioCacheService = null;
    }
}
