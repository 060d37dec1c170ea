/*
 * Fills the Podcast4772 track-info fields once metadata loads, after closing dialog 3 and ending
 * the task. Title and description come from the item, and artist, album and year come from the
 * metadata, or are empty when it is null. There is no shoutcast text, and dialog 2 is then shown.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoCallback9 implements MetadataListener2
{
    final Podcast4772 podcast;
    final AudioItem item;

    TrackInfoCallback9(Podcast4772 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackmetadata)
    {
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        podcast.trackInfoTitle = item.getTitle();
        if(trackmetadata != null)
        {
            podcast.trackInfoArtist = trackmetadata.getArtist();
            podcast.trackInfoAlbum = trackmetadata.getAlbum();
            podcast.trackInfoYear = trackmetadata.getYear();
        } else
        {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        // ClearFlagOnCancel and ClearFlagOnClick reset this flag when its dialog is cancelled or
        // clicked.
        podcast.showingTrackInfo = true;
        podcast.showNowPlaying();
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
