/*
 * Fills the podcast's track info fields from loaded metadata and shows dialog 2, in the same order
 * as the stream listener: dialog 3 is removed and the task marked ended first. The stream summary
 * stays empty, and a null result sets artist, album and year to empty strings so earlier values do
 * not remain.
 */
package com.mivorio.dev49095.app192789;

final class TrackMetadataListener implements MetadataListener2
{
    final Podcast4760 podcast;
    final AudioItem item;

    TrackMetadataListener(Podcast4760 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackMetadata)
    {
        podcast.removeDialog(3);
        Podcast4760.trackInfoTaskEnded(podcast);

        podcast.trackInfoTitle = item.getTitle();
        if (trackMetadata != null)
        {
            podcast.trackInfoArtist = trackMetadata.getArtist();
            podcast.trackInfoAlbum = trackMetadata.getAlbum();
            podcast.trackInfoYear = trackMetadata.getYear();
        }
        else
        {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast4760.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast4760.showNowPlaying(podcast);

        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
