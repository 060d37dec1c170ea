package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the cache service and loads cache state for the current track.
 */
final class EpisodeCacheConnection5 implements ServiceConnection
{
    final Podcast4772_Episode episode;

    EpisodeCacheConnection5(Podcast4772_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        episode.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // cacheBound is set even when the service comes back null.
        episode.cacheBound = true;
        if(episode.audioCacheService != null)
        {
            episode.audioCacheService.requestCache("Podcast4772_cache.dat");
            if(episode.playlist != null)
            {
                AudioItem audioitem = episode.playlist.getItem(episode.currentTrack);
                if(audioitem != null)
                {
                    episode.updateCacheStatus(audioitem.getUri());
                    if(episode.audioService != null)
                    {
                        boolean sameTrack;
                        // Stored progress is loaded only when the player is not on this track;
                        // otherwise the live position drives the seek bar.
                        if(episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack)
                            sameTrack = true;
                        else
                            sameTrack = false;
                        if(!sameTrack)
                            episode.updateProgressFor(audioitem.getUri());
                    } else
                    {
                        episode.updateProgressFor(audioitem.getUri());
                    }
                }
                // Download items are refreshed whenever a playlist exists, even if the current
                // index has no item.
                episode.updateDownloadItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
