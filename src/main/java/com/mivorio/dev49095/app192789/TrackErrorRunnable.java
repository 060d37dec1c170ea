package com.mivorio.dev49095.app192789;

/**
 * Fallback that fills the Track Info dialog with the item's title,
 * empty metadata fields and the item description, shows the dialog,
 * and logs an "Error (AssetFileDescriptor)" event.
 */
final class TrackErrorRunnable
    implements Runnable
{

    TrackErrorRunnable(Podcast4790 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * Same fields as the metadata path with null metadata. clearPendingItem runs before they
     * are set, and the analytics label marks the error.
     */
    @Override
    public void run()
    {
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        podcast.clearPendingItem();
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    private final Podcast4790 podcast;
    private final AudioItem item;
}
