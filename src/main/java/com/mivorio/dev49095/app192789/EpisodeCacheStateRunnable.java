/*
 * Refreshes the episode's status text and then its menu items. The status comes from the live
 * player when it is playing or paused, and otherwise from the cache state of the current file.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeCacheStateRunnable implements Runnable {
    final Podcast4792_Episode$AudioCacheServiceReceiver owner;

    EpisodeCacheStateRunnable(Podcast4792_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.owner = audioCacheServiceReceiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Player state wins over cache state; if neither service gives a state, the status text
        // stays as it was, but the menu is still refreshed.
        if (this.owner.episode.audioService != null) {
            if (this.owner.episode.audioService.isPlaying()) {
                this.owner.episode.setStatusText(CacheState.PLAYING);
            } else if (this.owner.episode.audioService.isPaused()) {
                this.owner.episode.setStatusText(CacheState.PAUSED);
            } else if (this.owner.episode.audioCache != null) {
                this.owner.episode.setStatusText(this.owner.episode.audioCache.getState(this.owner.episode.getCurrentFile()));
            }
        } else if (this.owner.episode.audioCache != null) {
            this.owner.episode.setStatusText(this.owner.episode.audioCache.getState(this.owner.episode.getCurrentFile()));
        }
        this.owner.episode.refreshMenuItems();
    }
}
