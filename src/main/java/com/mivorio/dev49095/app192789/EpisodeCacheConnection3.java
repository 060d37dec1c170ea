/*
 * Connects a Podcast4765_Episode screen to the audio cache service. On connect it stores the
 * service, requests the episode's cache file, and updates the shown status, the saved position and
 * the menu for the current track. On disconnect it clears the reference. The saved position is
 * applied only when the audio service is not already on this track, so it doesn't replace the live
 * position.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection3 implements ServiceConnection
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                ServiceBinder cacheBinder = (ServiceBinder) service;
                episode.audioCacheService = (AudioCacheService) cacheBinder.getService();
                // cacheBound is set even when getService returns null.
                episode.cacheBound = true;

                if (episode.audioCacheService != null)
                {
                    // The cache file is requested before any lookup by URL below.
                    episode.audioCacheService.requestCache("Podcast4765_cache.dat");

                    if (episode.playlist != null)
                    {
                        // When getItem returns null, status and position are skipped, but the menu
                        // is still updated.
                        final AudioItem audioItem = episode.playlist.getItem(episode.currentTrack);
                        if (audioItem != null)
                        {
                            episode.updateStatus(audioItem.getUri());

                            // Only restore the cached position when the
                            // service is not on this episode's track of
                            // this playlist.
                            boolean updatePosition = true;
                            if (episode.audioService != null)
                            {
                                boolean isElement = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                                // Example: the service is on the same playlist at index 3. With
                                // currentTrack 3, isTrack is true and the cached position is
                                // skipped; with currentTrack 2 it is restored.
                                boolean isTrack = isElement && episode.audioService.getTrackIndex() == episode.currentTrack;
                                if (isElement && isTrack)
                                    updatePosition = false;
                            }
                            if (updatePosition)
                                episode.updateCacheProgress(audioItem.getUri());
                        }
                        episode.updateMenuItems();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // Cleared together so later checks on audioCacheService see the disconnect.
                episode.cacheBound = false;
                episode.audioCacheService = null;
            }

	EpisodeCacheConnection3(final Podcast4765_Episode episode) {
        this.episode = episode;
    }

    final Podcast4765_Episode episode;
}
