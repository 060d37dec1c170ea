/*
 * Refreshes the episode's status display from the services. Player status comes first: playing or
 * paused is shown directly. Otherwise the cache service's state for the current URL is used, if
 * that service is bound. The download menu items are refreshed in every case.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeCacheReceiverRunnable implements Runnable {
    final Podcast4768_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheReceiverRunnable(Podcast4768_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheState.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                receiver.episode.showStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.audioCacheService != null) {
            receiver.episode.showStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentUrl()));
        }
        // Runs even when neither service is bound, so the menu always matches the current binding.
        receiver.episode.refreshDownloadMenuItems();
    }
}
