package com.mivorio.dev49095.app192789;

/**
 * Updates the episode status. Playing or paused comes from the player; any other state is read
 * from the cache record for the current file URL.
 */
final class EpisodeCacheReceiverRunnable implements Runnable {
    final Podcast4768_Episode.AudioCacheServiceReceiver receiver;

    EpisodeCacheReceiverRunnable(Podcast4768_Episode.AudioCacheServiceReceiver audiocacheservicereceiver) {
        receiver = audiocacheservicereceiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast4768_Episode.showStatus(receiver.episode, CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast4768_Episode.showStatus(receiver.episode, CacheState.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                Podcast4768_Episode.showStatus(receiver.episode, receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFileUrl()));
            }
        } else if (receiver.episode.audioCacheService != null) {
            Podcast4768_Episode.showStatus(receiver.episode, receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFileUrl()));
        }
        // Runs even when neither service is bound.
        receiver.episode.refreshDownloadMenuItems();
    }
}
