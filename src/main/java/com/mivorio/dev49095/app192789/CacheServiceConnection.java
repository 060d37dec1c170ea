/*
 * Connects the episode screen to the cache service. On connect it stores the service, sets
 * cacheBound and requests the episode cache file. When a playlist is loaded, it refreshes the
 * status of the track at trackIndex, restores that track's saved progress and updates the download
 * menu. Disconnecting clears the flag and the reference.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	final Podcast4761_Episode episode;
    
    CacheServiceConnection(Podcast4761_Episode activity) {
    	this.episode = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
    	episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    	episode.cacheBound = true;
        if (episode.audioCacheService != null) {
            episode.audioCacheService.requestCache("Podcast4761_cache.dat");
            if (episode.playlist != null) {
                AudioItem currentTrack = episode.playlist.getItem(episode.trackIndex);
                if (currentTrack != null) {
                    episode.refreshStatus(currentTrack.getUri());
                    if (episode.audioService != null) {
                        // Saved progress is skipped only when the playback service is on this
                        // playlist at this same index, so the live position of the active track is
                        // kept.
                        boolean isActiveTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex;
                        if (!isActiveTrack) {
                            episode.restoreProgress(currentTrack.getUri());
                        }
                    } else {
                        // With no playback service bound there is no live position, so the saved
                        // one is always restored.
                        episode.restoreProgress(currentTrack.getUri());
                    }
                }
                episode.updateDownloadMenu();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
    	episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
