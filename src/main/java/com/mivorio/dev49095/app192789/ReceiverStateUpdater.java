/*
 * Sets the episode's status from the best source at hand. The audio service's playing or paused
 * state comes first, and otherwise the cache service's stored state for the current URL is used.
 * The menu items are refreshed afterwards in every case.
 */
package com.mivorio.dev49095.app192789;

final class ReceiverStateUpdater implements Runnable {
    final Podcast4766_Episode$AudioCacheServiceReceiver receiver;

    ReceiverStateUpdater(Podcast4766_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null)
        {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast4766_Episode.updateStatus(receiver.episode, CacheState.PLAYING);
            }
            else if (receiver.episode.audioService.isPaused()) {
                Podcast4766_Episode.updateStatus(receiver.episode, CacheState.PAUSED);
            }
            else if (receiver.episode.audioCacheService != null) {
                Podcast4766_Episode.updateStatus(receiver.episode, receiver.episode.audioCacheService.getState(receiver.episode.getCurrentUrl()));
            }
        }
        else if (receiver.episode.audioCacheService != null) {
            Podcast4766_Episode.updateStatus(receiver.episode, receiver.episode.audioCacheService.getState(receiver.episode.getCurrentUrl()));
        }
        receiver.episode.refreshMenuItems();
    }
}
