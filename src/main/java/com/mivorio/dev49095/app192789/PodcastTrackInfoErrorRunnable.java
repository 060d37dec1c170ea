/*
 * Runs when track info could not be read. It removes dialog 3, ends the task state and clears the
 * pending item. It then fills the track info fields from the item's title and description only,
 * resets the scroll position, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev49095.app192789;

final class PodcastTrackInfoErrorRunnable implements Runnable {
    final Podcast4894 owner;
    final AudioItem item;

    PodcastTrackInfoErrorRunnable(Podcast4894 podcast, AudioItem audioItem) {
        this.owner = podcast;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.removeDialog(3);
        Podcast4894.trackInfoTaskEnded(this.owner);
        Podcast4894.clearPendingItem(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        Podcast4894.resetTrackInfoScroll(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
