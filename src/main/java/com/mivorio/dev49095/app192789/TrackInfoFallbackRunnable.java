/*
 * Fills the track-info fields with only the item's title and description, empties the artist,
 * album, year and stream fields, removes dialog 3, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoFallbackRunnable implements Runnable {
TrackInfoFallbackRunnable(Podcast4771 podcast, AudioItem item) {
this.podcast = podcast;
this.item = item;
}
final Podcast4771 podcast;
final AudioItem item;
public final void run() {
podcast.removeDialog(3);
podcast.trackInfoTaskEnded();
podcast.showNowPlaying();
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
