/*
 * Receives embedded metadata for one item and fills the podcast's track info fields. Artist, album
 * and year come from the result, or are blank when it is null. The status text is cleared, then
 * dialog 2 is shown and an analytics event is logged.
 */
package com.mivorio.dev49095.app192789;

final class TrackMetadataCallback2 implements MetadataListener2 {
    final Podcast4763 podcast;
    final AudioItem item;

    TrackMetadataCallback2(Podcast4763 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata result) {
        this.podcast.removeDialog(3);
        Podcast4763.trackInfoTaskEnded(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();

        // A null result still shows the dialog, with only the title and description filled.
        if (result != null) {
            this.podcast.trackInfoArtist = result.getArtist();
            this.podcast.trackInfoAlbum = result.getAlbum();
            this.podcast.trackInfoYear = result.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }

        // The stream status block stays empty on this path, because only a stream status supplies
        // it.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast4763.resetTrackInfoScroll(this.podcast);
        this.podcast.showingTrackInfo = true;

        Podcast4763.dropTrackInfoDialog(this.podcast);
        this.podcast.showDialog(2);

        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
