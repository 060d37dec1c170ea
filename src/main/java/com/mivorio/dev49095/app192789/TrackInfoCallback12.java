/*
 * Fills the podcast screen's track info fields from tags loaded for an item, then removes dialog
 * 3, shows dialog 2 and logs the event. Artist, album and year come from the metadata, or are
 * blank when it is null. The stream text is always blank.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoCallback12 implements MetadataListener2
{
    final Podcast4769 podcast;
    final AudioItem item;

    TrackInfoCallback12(Podcast4769 podcast, AudioItem item)
    {
        super();
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata)
    {
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        podcast.trackInfoTitle = item.getTitle();
        // Only null is checked here, so TrackMetadata.empty() passes through and supplies its own
        // field values.
        if (metadata != null)
        {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else
        {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        podcast.clearPendingItem();
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
