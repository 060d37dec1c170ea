/*
 * Callback that fills the podcast's track-info fields from loaded media metadata, removes dialog 3
 * and opens dialog 2.
 */
package com.mivorio.dev49095.app192789;

final class MetadataCallback implements MetadataListener2 {

    final Podcast4765 podcast;
    final AudioItem item;


    MetadataCallback (Podcast4765 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }


    public final void onMetadataLoaded (TrackMetadata metadata) {
        podcast.removeDialog (3);
        Podcast4765.trackInfoTaskEnded (podcast);

        podcast.trackInfoTitle = item.getTitle ();

        // Missing metadata leaves artist, album and year as empty strings rather than null. The
        // title and description always come from the item itself.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist ();
            podcast.trackInfoAlbum = metadata.getAlbum ();
            podcast.trackInfoYear = metadata.getYear ();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription ();

        Podcast4765.resetTrackInfoScroll (podcast);
        // The flag is set before showDialog, and the dialog cancel and button listeners clear it
        // again.
        podcast.showingTrackInfo = true;

        Podcast4765.clearPendingItem (podcast);
        podcast.showDialog (2);

        Analytics.trackEvent ("Podcast", "Show Track Info", "MediaMetadata");
    }

}
