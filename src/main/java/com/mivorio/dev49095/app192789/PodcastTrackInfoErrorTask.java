/*
 * Shows the track-info dialog after a failed lookup, using only the item. It removes dialog 3,
 * ends the lookup and clears the pending item. It then sets the title and description from the
 * item, leaves the other fields empty, resets the scroll, shows dialog 2 and logs the failure
 * source to analytics.
 */
package com.mivorio.dev49095.app192789;

final class PodcastTrackInfoErrorTask implements Runnable
{
    final Podcast4770 podcast;
    final AudioItem item;

    PodcastTrackInfoErrorTask(Podcast4770 podcast, AudioItem item)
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
