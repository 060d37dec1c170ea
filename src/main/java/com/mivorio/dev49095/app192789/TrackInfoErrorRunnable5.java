/*
 * Fallback that shows track info with only the item's title and description, after closing loading
 * dialog 3 and clearing the task state.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoErrorRunnable5 implements Runnable {
    final AudioItem item;
    final Podcast4768 podcast;

    TrackInfoErrorRunnable5(Podcast4768 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast4768.trackInfoTaskEnded(podcast);
        Podcast4768.clearPendingItem(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        // All metadata and stream fields are blanked, so no data from an earlier item is left in
        // them.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast4768.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
