/*
 * Sets the episode's status from playback first and from the cache second. Playing or paused wins
 * over the cached state of the current file URL, and the cache is consulted only when the service
 * is absent or neither playing nor paused. With neither service available the status is left
 * unchanged, while the menu is updated in every case.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeStateUpdater implements Runnable
        {
            @Override
            public void run()
            {
                // The service's state overrides the cached state for the current file.
                if (receiver.episode.audioService != null)
                {
                    if (receiver.episode.audioService.isPlaying())
                        receiver.episode.setStatus(CacheState.PLAYING);
                    else if (receiver.episode.audioService.isPaused())
                        receiver.episode.setStatus(CacheState.PAUSED);
                    else if (receiver.episode.audioCacheService != null)
                        receiver.episode.setStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFileUrl()));
                }
                else if (receiver.episode.audioCacheService != null)
                    receiver.episode.setStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFileUrl()));

                // Runs even when no status was set, so the menu follows the latest service
                // availability.
                receiver.episode.updateMenuItems();
            }

	EpisodeStateUpdater(final Podcast4765_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Receiver whose episode field is read on each run.
     */
    final Podcast4765_Episode$AudioCacheServiceReceiver receiver;
}
