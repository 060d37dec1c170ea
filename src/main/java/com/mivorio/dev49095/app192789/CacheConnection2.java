package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service in a player activity.
 *
 */
final class CacheConnection2 implements ServiceConnection
{
    final Podcast4756_Episode episode;

    CacheConnection2(Podcast4756_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * When the audio cache service connects to the calling activity.
     */
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // The bound flag is set even if getService returns null. Calls below are guarded on the
        // reference instead.
        episode.cacheBound = true;

        if (episode.audioCacheService != null)
        {
            // Loads this episode screen's own cache file, kept apart from other screens' files.
            episode.audioCacheService.requestCache("Podcast4756_cache.dat");
            if (episode.playlist != null)
            {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null)
                {
                    episode.updateStatus(item.getUri());
                    // Don't restore position if we are playing this track.
                    if (episode.audioService != null)
                    {
                        // If we are playing the same channel or track, don't seek to saved location.
                        boolean isPlaying = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex;
                        // Restoring a saved position while this track is already playing would
                        // pull the seek bar away from the live position.
                        if (!isPlaying)
                        {
                            episode.loadCachedProgress(item.getUri());
                        }
                    }
                    else
                    {
                        episode.loadCachedProgress(item.getUri());
                    }
                }
                // Buttons are refreshed only when a playlist exists.
                episode.updateButtons();
            }
        }
    }

    /**
     * When the audio cache service disconnects from the calling activity.
     */
    public final void onServiceDisconnected(ComponentName className)
    {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
