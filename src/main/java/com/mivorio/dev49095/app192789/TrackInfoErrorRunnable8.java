/*
 * Clears the track info task on Podcast4760 and calls showNowPlaying. It then fills the track info
 * fields with only the item's title and description, leaves every tag and the stream text blank,
 * and shows dialog 2.
 */
package com.mivorio.dev49095.app192789;

/**
 * Shows the track information dialog without metadata after an error.
 *
 */
final class TrackInfoErrorRunnable8 implements Runnable
{
    final Podcast4760 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable8(Podcast4760 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * When the metadata is unavailable.
     */
    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        // These calls go through static helpers of Podcast4760, unlike the instance calls that the
        // Podcast4769 callbacks make.
        Podcast4760.trackInfoTaskEnded(podcast);
        Podcast4760.showNowPlaying(podcast);

        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast4760.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
