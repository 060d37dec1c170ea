/*
 * Handles a playback error by possibly switching the current item to a usable URL, then scheduling
 * a delayed re-prepare of the stream. The delays and the retry limit come from AudioService static
 * settings, chosen by whether the network is metered.
 */
package com.mivorio.dev49095.app192789;

final class AudioRetryListener implements PlaybackErrorListener {

    final AudioService service;

    AudioRetryListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onPlaybackError(String url, String externalUrl) {
        long delay = 0;

        boolean meteredMode = NetworkUtils.isOnMeteredNetwork(service);

        if (meteredMode) {
            delay = AudioService.meteredRetryDelay;
        } else {
            delay = AudioService.unmeteredRetryDelay;
        }

        // The retry delay is floored at 10 seconds, so a configured 3000 ms becomes 10000.
        if (delay < 10000) {
            delay = 10000;
        }

        // With no usable primary URL (null, empty or "unspecified"), externalUrl is used if it is
        // usable. The retry counter is then incremented and the delay switches to the error delay,
        // capped at 60 seconds.
        if (url == null || "".equals(url) || "unspecified".equalsIgnoreCase(url)) {
            if (externalUrl != null && !"".equals(externalUrl)
                    && !"unspecified".equalsIgnoreCase(externalUrl)) {
                // The item is rebuilt only when the URI differs, which avoids a redundant
                // notification update and broadcast.
                if (service.currentItem == null || !externalUrl.equals(service.currentItem.getUri())) {
                    AudioItemBuilder builder = (service.currentItem != null) ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                    builder.url = externalUrl;
                    service.currentItem = builder.build();
                    service.updateNotification(service.createNotification());
                    service.broadcastItemChanged();
                }
            }

            service.retryCount++;

            if (meteredMode) {
                delay = AudioService.meteredErrorDelay;
            } else {
                delay = AudioService.unmeteredErrorDelay;
            }

            if (delay > 60000) {
                delay = 60000;
            }

        } else {
            if (service.currentItem == null || !url.equals(service.currentItem.getUri())) {
                AudioItemBuilder builder = (service.currentItem != null) ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                builder.url = url;
                service.currentItem = builder.build();
                service.updateNotification(service.createNotification());
                service.broadcastItemChanged();
            }

            // A usable url reports the stream as resolved and does not increment the retry
            // counter.
            service.onStreamUrlResolved();
        }

        // This is logic handling for reconnect retries
        service.cancelRetry();

        // A new retry is scheduled only while retryCount is below the limit. With a limit of 3,
        // retries are scheduled at counts 0, 1 and 2 but not at 3.
        int retryLimit = meteredMode ? AudioService.meteredRetryLimit : AudioService.unmeteredRetryLimit;
        if (service.retryCount < retryLimit) {
            service.prepareUrlDelayed(service.currentItem.getUri(), delay);
        }

        // finishStreamCheck runs whether or not a retry was scheduled.
        service.finishStreamCheck();
    }
}
