/*
 * Replaces dialog 3 with dialog 2 on the podcast screen. It ends the pending track-info work,
 * fills the screen's track-info fields from the item alone and logs the fallback as an analytics
 * event.
 */
package com.mivorio.dev49095.app192789;

/**
 * When track info can't be read, the dialog still opens with just the item's title and
 * description.
 */
final class ErrorRunnable implements Runnable
{
    final Podcast4769 podcast;
    final AudioItem item;

    ErrorRunnable(Podcast4769 podcast, AudioItem item)
    {
        super();
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        podcast.clearPendingItem();
        podcast.trackInfoTitle = item.getTitle();
        // Fields the item cannot supply are set to empty strings, so values from an earlier track
        // are overwritten.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        // OkClickListener sets this flag back to false.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
