/*
 * Runs when the track-info lookup fails. It closes dialog 3, ends the task and resets the scroll.
 * It then fills only the title and description from the item, blanking artist, album, year and
 * stream summary. Finally it sets showingTrackInfo, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoErrorTask2 implements Runnable {
    final Podcast4764 podcast;
    final AudioItem item;

    TrackInfoErrorTask2(Podcast4764 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast4764.trackInfoTaskEnded(this.podcast);
        Podcast4764.resetTrackInfoScroll(this.podcast);
        this.podcast.trackTitle = this.item.getTitle();
        this.podcast.trackArtist = "";
        this.podcast.trackAlbum = "";
        this.podcast.trackYear = "";
        this.podcast.trackShoutcast = "";
        this.podcast.trackDescription = this.item.getDescription();
        Podcast4764.dropTrackInfoDialog(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
