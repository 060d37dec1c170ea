package com.mivorio.dev49095.app192789;

/**
 * MetadataListener that fills the track info dialog strings (title,
 * artist, album, year, description) from the loaded metadata, shows the
 * Track Info dialog and logs an analytics hit. Sets
 * {@code showingTrackInfo = true}.
 */
final class TrackInfoLoadListener
    implements MetadataListener2
{

    TrackInfoLoadListener(Podcast4773 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * The progress dialog (3) is removed first. Every Track Info field is then overwritten before
     * showDialog(2), so none keeps a value from a previously shown item.
     */
    @Override
    public void onMetadataLoaded(TrackMetadata metadata)
    {
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata yields empty strings, never null, for artist, album and year.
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
        podcast.showNowPlaying();
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }

    private final Podcast4773 podcast;
    private final AudioItem item;
}
