package com.mivorio.dev49095.app192789;

/**
 * MetadataListener that fills {@code trackInfoTitle},
 * {@code trackInfoArtist}, {@code trackInfoAlbum},
 * {@code trackInfoYear}, {@code trackInfoShoutcast} and
 * {@code trackInfoDescription} from the returned metadata (or blanks
 * if {@code null}), sets {@code showingTrackInfo = true}, shows the
 * Track Info dialog and logs a "MediaMetadata" analytics hit.
 */
final class TrackMetadataCallback4
    implements MetadataListener2
{

    TrackMetadataCallback4(Podcast4790 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * The progress dialog (3) is removed first. All Track Info fields are then overwritten before
     * showDialog(2), so none carries over from a previous item.
     */
    @Override
    public void onMetadataLoaded(TrackMetadata metadata)
    {
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata yields empty strings rather than null for artist, album and year.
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
        // The stream status text is blank for file metadata.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        podcast.clearPendingItem();
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }

    private final Podcast4790 podcast;
    private final AudioItem item;
}
