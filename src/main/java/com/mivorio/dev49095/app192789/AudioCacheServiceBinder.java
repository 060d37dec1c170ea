package com.mivorio.dev49095.app192789;

/**
 * The binder AudioCacheService hands its clients; getService() gives them the service.
 */
public class AudioCacheServiceBinder extends ServiceBinder {

    public AudioCacheServiceBinder(AudioCacheService service) {
        super(service);
    }
}
