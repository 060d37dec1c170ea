/*
 * On the error path, shows dialog 2 with only the item's title and description, after closing
 * dialog 3 and ending the task; artist, album, year and stream fields are blanked.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoErrorRunnable4 implements Runnable {
    final Podcast4767 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable4(Podcast4767 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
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
