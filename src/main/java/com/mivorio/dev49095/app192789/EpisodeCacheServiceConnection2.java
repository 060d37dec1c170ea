/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, loads the
 * episode cache file, then refreshes status, saved progress and cache menu items for the current
 * track. On disconnect it clears the reference and the bound flag.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection2 implements ServiceConnection {

    final Podcast4764_Episode episode;


    EpisodeCacheServiceConnection2 (Podcast4764_Episode episode) {
        this.episode = episode;
    }


    public final void onServiceConnected (ComponentName name, IBinder service) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService ();
        episode.cacheBound = true;

        if (episode.audioCacheService != null) {
            episode.audioCacheService.loadCache ("Podcast4764_cache.dat");

            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem (episode.currentTrack);

                if (item != null) {
                    episode.updateStatusFor (item.getUri ());

                    // Stored progress is applied only when the audio service is absent, or is on
                    // another playlist or another track index. For the track the service is
                    // already on, updateProgressFor is skipped.
                    boolean currentTrack = episode.audioService != null
                        && episode.playlist.isSamePlaylist (episode.audioService.getPlaylist ())
                        && episode.audioService.getTrackIndex () == episode.currentTrack;

                    if (!currentTrack) {
                        episode.updateProgressFor (item.getUri ());
                    }
                }

                episode.updateCacheMenuItems ();
            }
        }
    }


    public final void onServiceDisconnected (ComponentName name) {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }

}
