/*
 * Connects an episode screen to the audio cache service. On connect it stores the service,
 * requests the episode cache file and refreshes the status shown for the current track's uri. It
 * restores saved progress unless the audio service is already on this exact track, then updates
 * the cache menu. On disconnect it clears the reference and the bound flag, so other episode code
 * must null-check cacheService.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
    final Podcast4763_Episode episode;

    EpisodeCacheServiceConnection(Podcast4763_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.episode.cacheBound = true;
        // getService may return null. The bound flag is set before this check, so it can be true
        // while cacheService is null.
        if (this.episode.cacheService != null) {
            this.episode.cacheService.requestCache("Podcast4763_cache.dat");
            if (this.episode.playlist != null) {
                boolean playingTrack = false;
                // trackIndex selects the item. A null item skips the status and progress work, but
                // the cache menu is still updated.
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if (item != null) {
                    this.episode.refreshStatusFor(item.getUri());
                    if (this.episode.audioService != null) {
                        boolean validPlaylist;
                        boolean correctTrack;
                        if (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                            validPlaylist = true;
                        } else {
                            validPlaylist = false;
                        }
                        // The service counts as on this track only when it holds the same playlist
                        // and its track index equals trackIndex. Example: with the same playlist
                        // and both at 4, nothing is restored; with the service at 5, the saved
                        // position is restored.
                        if (!validPlaylist || this.episode.audioService.getTrackIndex() != this.episode.trackIndex) {
                            correctTrack = false;
                        } else {
                            correctTrack = true;
                        }
                        if (correctTrack) {
                            playingTrack = true;
                        }
                        if (!playingTrack) {
                            this.episode.restoreSavedProgress(item.getUri());
                        }
                    } else {
                        // With no audio service bound yet, the saved progress is always restored.
                        this.episode.restoreSavedProgress(item.getUri());
                    }
                }
                this.episode.updateCacheMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheBound = false;
        this.episode.cacheService = null;
    }
}
