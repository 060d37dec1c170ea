/*
 * Sets the episode's status from the player when it is playing or paused, and otherwise from the
 * cache service's state for the current uri. It then always updates the cache menu, reaching the
 * episode through the receiver's episode field.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeReceiverStateUpdater implements Runnable {
    final Podcast4763_Episode$AudioCacheServiceReceiver receiver;

    EpisodeReceiverStateUpdater(Podcast4763_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatus(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatus(CacheState.PAUSED);
            } else if (this.receiver.episode.cacheService != null) {
                // Cache state is the fallback when the player is neither playing nor paused or is
                // absent. With neither service bound, the status is left unchanged.
                this.receiver.episode.setStatus(this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.cacheService != null) {
            this.receiver.episode.setStatus(this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentUri()));
        }
        this.receiver.episode.updateCacheMenu();
    }
}
