/*
 * Error path that removes dialog 3, marks the task ended and clears the pending item. It then
 * shows dialog 2 with only the item's title and description, leaving the other fields empty.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoErrorTask3 implements Runnable {

    final Podcast4765 podcast;
    final AudioItem item;


    TrackInfoErrorTask3 (Podcast4765 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }


    public final void run () {
        podcast.removeDialog (3);
        Podcast4765.trackInfoTaskEnded (podcast);
        Podcast4765.clearPendingItem (podcast);

        podcast.trackInfoTitle = item.getTitle ();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription ();

        Podcast4765.resetTrackInfoScroll (podcast);
        podcast.showingTrackInfo = true;

        // showingTrackInfo is set before the dialog opens, as in the success callbacks.
        podcast.showDialog (2);

        Analytics.trackEvent ("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }

}
