/*
 * Receives metadata for an item and shows it in dialog 2. The title and description come from the
 * item; artist, album and year come from the metadata; the stream summary is cleared.
 */
package com.mivorio.dev49095.app192789;

final class PodcastTrackMetadataCallback implements MetadataListener2 {
    final Podcast4894 owner;
    final AudioItem item;

    PodcastTrackMetadataCallback(Podcast4894 podcast, AudioItem audioItem) {
        this.owner = podcast;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev49095.app192789.MetadataListener2
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.owner.removeDialog(3);
        Podcast4894.trackInfoTaskEnded(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year, so the dialog still opens with the item's
        // own title and description.
        if (metadata != null) {
            this.owner.trackInfoArtist = metadata.getArtist();
            this.owner.trackInfoAlbum = metadata.getAlbum();
            this.owner.trackInfoYear = metadata.getYear();
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        Podcast4894.resetTrackInfoScroll(this.owner);
        this.owner.showingTrackInfo = true;
        Podcast4894.clearPendingItem(this.owner);
        this.owner.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
