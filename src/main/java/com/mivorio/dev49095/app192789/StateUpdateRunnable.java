/*
 * Sets the episode's displayed status from live playback first and falls back to the cached state
 * for the current url, then refreshes the download menu items.
 */
package com.mivorio.dev49095.app192789;

final class StateUpdateRunnable implements Runnable {
    final Podcast4762_Episode$AudioCacheServiceReceiver receiver;

    StateUpdateRunnable(Podcast4762_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    public final void run() {
        if (this.receiver.episode.audioService != null) {
            // Priority is playing, then paused, then the cached state; for example, a bound but
            // stopped service shows the cache's state.
            if (this.receiver.episode.audioService.isPlaying())
                this.receiver.episode.updateStatus(CacheState.PLAYING);
            else if (this.receiver.episode.audioService.isPaused())
                this.receiver.episode.updateStatus(CacheState.PAUSED);
            else if (this.receiver.episode.audioCacheService != null)
                this.receiver.episode.updateStatus(this.receiver.episode.audioCacheService.getState(this.receiver.episode.getCurrentUrl()));
        } else if (this.receiver.episode.audioCacheService != null) {
            this.receiver.episode.updateStatus(this.receiver.episode.audioCacheService.getState(this.receiver.episode.getCurrentUrl()));
        }

        // The menu is updated even when no status could be set.
        this.receiver.episode.updateDownloadMenuItems();
    }
}
