package com.mivorio.dev49095.app192789;

/**
 * Error path of the track info lookup. It shows dialog 2 using only the item's own title and
 * description.
 */
final class TrackInfoErrorTask4 implements Runnable
        {
            @Override
            public void run()
            {
                podcast.removeDialog(3);
                podcast.trackInfoTaskEnded();
                // Here clearPendingItem runs before the fields are set. In the success callbacks it
                // runs after resetTrackInfoScroll.
                podcast.clearPendingItem();

                // Show only the local item data; unused fields
                // get empty strings rather than null.
                podcast.trackInfoTitle = item.getTitle();
                podcast.trackInfoArtist = "";
                podcast.trackInfoAlbum = "";
                podcast.trackInfoYear = "";
                podcast.trackInfoShoutcast = "";
                podcast.trackInfoDescription = item.getDescription();

                podcast.resetTrackInfoScroll();
                podcast.showingTrackInfo = true;
                podcast.showDialog(2);

                // The event label marks this path as the error case.
                Analytics.trackEvent("Podcast", "Show Track Info",
                        "Error (AssetFileDescriptor)");
            }

	TrackInfoErrorTask4(final Podcast4766 podcast, final AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    final Podcast4766 podcast;

    final AudioItem item;
}
