/*
 * Receives loaded track metadata, closes progress dialog 3, fills the activity's track info fields
 * from the metadata and the item, and opens dialog 2 with them.
 */
package com.mivorio.dev49095.app192789;

final class MetadataCallback2
                implements MetadataListener2
        {
            @Override
            public void onMetadataLoaded(TrackMetadata info)
            {
                // Remove the progress dialog and then show the info dialog.
                podcast.removeDialog(3);

                // Marks the lookup finished before any field is set.
                podcast.trackInfoTaskEnded();

                podcast.trackInfoTitle = item.getTitle();
                // A null result still opens the dialog, with artist, album and year set to empty
                // strings.
                if (info != null)
                {
                    podcast.trackInfoArtist = info.getArtist();
                    podcast.trackInfoAlbum = info.getAlbum();
                    podcast.trackInfoYear = info.getYear();
                }
                else
                {
                    podcast.trackInfoArtist = "";
                    podcast.trackInfoAlbum = "";
                    podcast.trackInfoYear = "";
                }

                // Metadata carries no stream status, so that text is cleared.
                podcast.trackInfoShoutcast = "";
                podcast.trackInfoDescription = item.getDescription();

                // Scroll and flag are reset before showDialog so the dialog opens at the reset
                // position and is marked as showing.
                podcast.resetTrackInfoScroll();
                podcast.showingTrackInfo = true;

                podcast.clearPendingItem();
                podcast.showDialog(2);

                Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
            }

	MetadataCallback2(final Podcast4766 podcast, final AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    final Podcast4766 podcast;

    final AudioItem item;
}
