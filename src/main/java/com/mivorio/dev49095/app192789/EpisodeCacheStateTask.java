/*
 * Sets the episode's status from the player and cache services, then refreshes the cache menu
 * items.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeCacheStateTask implements Runnable {

    final Podcast4764_Episode$AudioCacheServiceReceiver receiver;


    EpisodeCacheStateTask (Podcast4764_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }


    public final void run () {
        // The order is playing, then paused, then whatever the cache service reports for the
        // current file. With no audio service only the cache state is used. With neither service
        // the status is left unchanged, but the menu items are still refreshed.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying ()) {
                receiver.episode.setStatus (CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused ()) {
                receiver.episode.setStatus (CacheState.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
		        receiver.episode.setStatus (receiver.episode.audioCacheService.getState (
                    receiver.episode.getCurrentFile ()));
		    }
        } else if (receiver.episode.audioCacheService != null) {
            receiver.episode.setStatus (receiver.episode.audioCacheService.getState (
                receiver.episode.getCurrentFile ()));
        }

        receiver.episode.updateCacheMenuItems ();
    }

}
