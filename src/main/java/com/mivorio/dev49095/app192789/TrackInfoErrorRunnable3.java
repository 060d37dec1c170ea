/*
 * Fallback when the track info lookup fails: removes dialog 3, ends the task, fills the track info
 * fields with only the item's title and description, shows dialog 2 and logs an error event.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Podcast4763 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable3(Podcast4763 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    public final void run() {
        this.podcast.removeDialog(3);
        Podcast4763.trackInfoTaskEnded(this.podcast);
        Podcast4763.dropTrackInfoDialog(this.podcast);
        // Artist, album, year and status are blanked so no values from an earlier item carry over.
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast4763.resetTrackInfoScroll(this.podcast);
        this.podcast.showingTrackInfo = true;

        this.podcast.showDialog(2);

        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
