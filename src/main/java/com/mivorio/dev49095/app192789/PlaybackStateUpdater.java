/*
 * Refreshes a Podcast4767_Episode's status text from its services. Player status comes first:
 * playing or paused is shown directly. Otherwise the cache service's state for the current file
 * URL is used when that service is bound. The download menu is refreshed in every case.
 */
package com.mivorio.dev49095.app192789;

final class PlaybackStateUpdater implements Runnable {
    final Podcast4767_Episode$AudioCacheServiceReceiver receiver;

    PlaybackStateUpdater(Podcast4767_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.updateStatusText(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.updateStatusText(CacheState.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                receiver.episode.updateStatusText(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFileUrl()));
            }
        } else if (receiver.episode.audioCacheService != null) {
            receiver.episode.updateStatusText(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFileUrl()));
        }
        // Runs even when neither service is bound, so the menu always matches the current binding.
        receiver.episode.refreshDownloadMenu();
    }
}
