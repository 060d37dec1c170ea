/*
 * Fills the podcast's track-info fields from loaded metadata, with the title and description taken
 * from the item, and shows dialog 2 after closing dialog 3. The stream summary is always blank
 * here.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoLoadedCallback implements MetadataListener2 {
    final Podcast4764 podcast;
    final AudioItem item;

    TrackInfoLoadedCallback(Podcast4764 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata result) {
        this.podcast.removeDialog(3);
        Podcast4764.trackInfoTaskEnded(this.podcast);
        this.podcast.trackTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
        if (result != null) {
            this.podcast.trackArtist = result.getArtist();
            this.podcast.trackAlbum = result.getAlbum();
            this.podcast.trackYear = result.getYear();
        } else {
            this.podcast.trackArtist = "";
            this.podcast.trackAlbum = "";
            this.podcast.trackYear = "";
        }
        this.podcast.trackShoutcast = "";
        this.podcast.trackDescription = this.item.getDescription();
        Podcast4764.dropTrackInfoDialog(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast4764.resetTrackInfoScroll(this.podcast);
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
