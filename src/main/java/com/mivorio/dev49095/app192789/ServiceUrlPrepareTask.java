/*
 * Runnable that calls the service's prepareUrl with the URL captured at construction.
 */
package com.mivorio.dev49095.app192789;

final class ServiceUrlPrepareTask implements Runnable {

    final AudioService service;
    final String url;

    ServiceUrlPrepareTask(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        service.prepareUrl(url);
    }
}
