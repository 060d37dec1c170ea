/*
 * Metadata callback that fills the podcast's track-info fields from the loaded metadata and opens
 * dialog 2 after closing loading dialog 3.
 */
package com.mivorio.dev49095.app192789;

final class TrackMetadataCallback3 implements MetadataListener2 {
    final AudioItem item;
    final Podcast4768 podcast;

    TrackMetadataCallback3(Podcast4768 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackmetadata) {
        podcast.removeDialog(3);
        Podcast4768.trackInfoTaskEnded(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata gives blank artist, album and year, while the title and description still
        // come from the item.
        if (trackmetadata != null) {
            podcast.trackInfoArtist = trackmetadata.getArtist();
            podcast.trackInfoAlbum = trackmetadata.getAlbum();
            podcast.trackInfoYear = trackmetadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // The stream text is always blank here, so no text from a previous stream is shown.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // The scroll is reset, the flag is set and the pending item is cleared before showDialog,
        // so the dialog opens on this item's data at the top.
        Podcast4768.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast4768.clearPendingItem(podcast);
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
