/*
 * Cache listener owned by the service's loader receiver that relays each item state change. It
 * first broadcasts the change through the service, then notifies the service's own listener if one
 * is set.
 */
package com.mivorio.dev49095.app192789;

final class AudioCacheLoaderListener implements CacheListener {

    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    AudioCacheLoaderListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onItemChanged(String key, CacheState state) {
        // Status has changed, so we'll broadcast the update
        receiver.service.broadcastStatusChange(key, state);
        if (receiver.service.listener != null) {
            receiver.service.listener.onItemChanged(key, state);
        }
    }
}
