/*
 * Fills the podcast's track-info fields from loaded media metadata and shows dialog 2, after
 * removing dialog 3 and ending the pending task; null metadata leaves artist, album and year
 * empty.
 */
package com.mivorio.dev49095.app192789;

final class MetadataInfoCallback implements MetadataListener2 {
    final Podcast4767 podcast;
    final AudioItem item;

    MetadataInfoCallback(Podcast4767 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        podcast.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // The Shoutcast field is blank on this path; only TrackInfoCallback7 fills it.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        podcast.clearPendingItem();
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
