/*
 * Handles a stream status result. If the status carries a non-empty song title, it updates the
 * current item's title when that title has changed, then schedules a delayed playUrl on the
 * current URI. Otherwise it re-prepares the service's source immediately.
 */
package com.mivorio.dev49095.app192789;

final class AudioTrackListener implements StatusCallback {

    final AudioService service;

    AudioTrackListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStatus(StreamStatus status) {
        // The pending status check is cancelled first, so only the branches below decide what runs
        // next.
        service.cancelStatusCheck();
        long delay;

        // StreamStatus.empty() is compared by reference, so only that exact object counts as
        // empty.
        if (status != null && status != StreamStatus.empty()) {
            String songTitle = status.getSongTitle();

            if (songTitle != null && !"".equals(songTitle)) {
                // The item is rebuilt only when the song title differs, which avoids a redundant
                // notification and broadcast.
                if (service.currentItem == null || !songTitle.equals(service.currentItem.getTitle())) {
                    AudioItemBuilder builder = (service.currentItem != null) ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                    builder.title = songTitle;
                    service.currentItem = builder.build();
                    service.updateNotification(service.createNotification());
                    service.broadcastItemChanged();
                }

                // The delay before the next playUrl call depends on whether the network is
                // metered.
                delay = NetworkUtils.isOnMeteredNetwork(service) ? AudioService.meteredStatusDelay
                        : AudioService.unmeteredStatusDelay;
                service.playUrlDelayed(service.currentItem.getUri(), delay);
                return;
            }
        }

        // Reached for a null or empty status or a missing title; with no source, nothing is
        // scheduled.
        if (service.source != null) {
            service.prepareUrl(service.source.getUri());
        }
    }
}
