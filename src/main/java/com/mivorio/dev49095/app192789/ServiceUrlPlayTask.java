/*
 * Runnable that calls the service's playUrl with the URL captured at construction.
 */
package com.mivorio.dev49095.app192789;

final class ServiceUrlPlayTask implements Runnable {

    final AudioService service;
    final String url;

    ServiceUrlPlayTask(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        service.playUrl(url);
    }
}
