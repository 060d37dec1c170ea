/*
 * Fills the podcast's track-info fields from the media metadata loaded for one item and shows
 * dialog 2. It first removes dialog 3 and ends the track-info task.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoCallback implements com.mivorio.dev49095.app192789.MetadataListener2 {

  final AudioItem item;
  final Podcast4756 podcast;

  TrackInfoCallback(Podcast4756 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackMetadata metadata) {
    podcast.removeDialog(3);
    podcast.trackInfoTaskEnded();

    podcast.trackInfoTitle = item.getTitle();

    // Null metadata blanks artist, album and year so that values from an earlier item are not
    // shown.
    if (metadata != null) {
    podcast.trackInfoArtist = (metadata).getArtist();
    podcast.trackInfoAlbum = (metadata).getAlbum();
    podcast.trackInfoYear = (metadata).getYear();
    }
    else {
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
    }
    // Metadata has no stream summary, so the shoutcast text is always empty on this path.
    podcast.trackInfoShoutcast = "";

    podcast.trackInfoDescription = item.getDescription();

    podcast.resetTrackInfoScroll();
    podcast.showingTrackInfo = true;

    podcast.showNowPlaying();

    podcast.showDialog(2);

    Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
  }
}
