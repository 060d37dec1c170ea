/*
 * Relays each cache item state change to the AudioCacheService. It broadcasts the change, then
 * passes it to the service's listener if one is set.
 */
package com.mivorio.dev49095.app192789;

final class AudioCacheServiceListener implements CacheListener {

    final AudioCacheService service;

    AudioCacheServiceListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onItemChanged(String key, CacheState state) {
        service.broadcastStatusChange(key, state);
        if (service.listener != null) {
            service.listener.onItemChanged(key, state);
        }
    }
}
