/*
 * Receives loaded metadata for an item and closes dialog 3. It ends the task and sets title and
 * description from the item, and artist, album and year from the metadata. It then shows dialog 2
 * and logs an event.
 */
package com.mivorio.dev49095.app192789;

final class TrackMetadataCallback implements MetadataListener2 {
  final Podcast4761 podcast;
  final AudioItem item;

  TrackMetadataCallback(Podcast4761 podcast, AudioItem item) {
	this.podcast = podcast;
	this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackMetadata metadata) {
	this.podcast.removeDialog(3);

	this.podcast.trackInfoTaskEnded();

	this.podcast.trackInfoTitle = this.item.getTitle();

	// Null metadata gives blank artist, album and year instead of failing.
	if (metadata != null) {
	  this.podcast.trackInfoArtist = metadata.getArtist();
	  this.podcast.trackInfoAlbum = metadata.getAlbum();
	  this.podcast.trackInfoYear = metadata.getYear();
	} else {
	  this.podcast.trackInfoArtist = "";
	  this.podcast.trackInfoAlbum = "";
	  this.podcast.trackInfoYear = "";
	}

	// No stream status comes with metadata, so the stream text is blank.
	this.podcast.trackInfoShoutcast = "";
	this.podcast.trackInfoDescription = this.item.getDescription();

	// The fields must be filled before showNowPlaying and showDialog(2) read them.
	this.podcast.showNowPlaying();
	this.podcast.showingTrackInfo = true;
	this.podcast.resetTrackInfoScroll();
	this.podcast.showDialog(2);

	Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
  }
}
