/*
 * Applies extracted metadata to the service. For metadata that is neither null nor the object
 * TrackMetadata.empty() returns, only the current item's title is replaced, and then the
 * notification and the broadcast are refreshed. finishMetadataLoad runs in both cases.
 */
package com.mivorio.dev49095.app192789;

final class MetadataListener implements MetadataListener2 {

    final AudioService service;

    MetadataListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        // We seem to have found or extracted some metadata.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.title = metadata.getTitle();
            service.currentItem = builder.build();
            service.updateNotification(service.createNotification());
            service.broadcastItemChanged();
        }
        service.finishMetadataLoad();
    }
}
