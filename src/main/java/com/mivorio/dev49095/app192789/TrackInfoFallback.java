/*
 * Runnable that shows track info from the item alone, title and description with every other field
 * empty, and logs the event under an error label.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoFallback implements Runnable
{
    final Podcast4772 podcast;
    final AudioItem item;

    TrackInfoFallback(Podcast4772 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        // Unlike the callbacks, the now-playing view is shown before the fields are filled; both
        // happen before dialog 2 opens.
        podcast.showNowPlaying();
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
}
