/*
 * Receives loaded metadata for an item, fills the podcast screen's track-info fields, and shows
 * dialog 2 with an analytics event; without metadata, artist, album and year are left empty.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoCallback8 implements MetadataListener2 {
TrackInfoCallback8(Podcast4771 podcast, AudioItem item) {
this.podcast = podcast;
this.item = item;
}
final Podcast4771 podcast;
final AudioItem item;
public final void onMetadataLoaded(TrackMetadata trackmetadata) {
podcast.removeDialog(3);
podcast.trackInfoTaskEnded();
podcast.trackInfoTitle = item.getTitle();
if(trackmetadata != null) {
podcast.trackInfoArtist = trackmetadata.getArtist();
podcast.trackInfoAlbum = trackmetadata.getAlbum();
podcast.trackInfoYear = trackmetadata.getYear();
} else {
podcast.trackInfoArtist = "";
podcast.trackInfoAlbum = "";
podcast.trackInfoYear = "";
}
// A metadata result carries no stream summary, so trackInfoShoutcast is always emptied here.
podcast.trackInfoShoutcast = "";
podcast.trackInfoDescription = item.getDescription();
podcast.resetTrackInfoScroll();
podcast.showingTrackInfo = true;
podcast.showNowPlaying();
podcast.showDialog(2);
Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
}
}
