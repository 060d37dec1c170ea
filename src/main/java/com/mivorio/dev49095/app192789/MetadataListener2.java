/*
 * Callback that is handed the TrackMetadata a lookup has loaded.
 */
package com.mivorio.dev49095.app192789;

public interface MetadataListener2
{
    void onMetadataLoaded(TrackMetadata metadata);
}
