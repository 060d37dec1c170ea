/*
 * Completion callback for deleting a cached audio file. On success it clears the key's boolean
 * flag, marks the item READY and broadcasts the deletion with the path. On failure it broadcasts
 * an error message that names the path.
 */
package com.mivorio.dev49095.app192789;

final class AudioCacheDeleteCallback implements DeleteCallback {

    final String key;
    final String path;

    final AudioCacheService service;

    AudioCacheDeleteCallback(AudioCacheService service, String key, String path) {
        this.service = service;
        this.key = key;
        this.path = path;
    }

    @Override
    public final void onDeleteFinished(boolean result) {
        if (result == true) {
            service.cache.putBoolean(key, false);
            service.cache.putItem(key, CacheState.READY);

            service.broadcastDeleted(key, path);
        } else {
            service.broadcastErrorMessage(key, "Unable to delete file: '" + path + "'");
        }
    }
}
