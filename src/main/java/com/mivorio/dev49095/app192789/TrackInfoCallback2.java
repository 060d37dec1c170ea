/*
 * Handles a stream status result for one item. It closes dialog 3, ends the track info task and
 * fills the podcast's trackInfo fields from the item and the status. It then shows dialog 2 and
 * logs an analytics event.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoCallback2 implements StatusCallback {
  final Podcast4761 podcast;
  final AudioItem item;

  TrackInfoCallback2(Podcast4761 podcast, AudioItem item) {
	this.podcast = podcast;
	this.item = item;
  }

  @Override
  public final void onStatus(StreamStatus status) {
	this.podcast.removeDialog(3);
	this.podcast.trackInfoTaskEnded();

	// A null or empty status falls back to the item title and a blank stream text.
	if ((status != null) && (status != StreamStatus.empty())) {
	  String newLine = System.getProperty("line.separator");

	  // A non-empty song title is appended after a blank line: item title, two line separators,
	  // song title.
	  if (status.getSongTitle().length() > 0)
		this.podcast.trackInfoTitle = (this.item.getTitle() + newLine + newLine + status.getSongTitle());
	  else
		this.podcast.trackInfoTitle = this.item.getTitle();

	  String streamStatus = "";
	  // Any non-zero status code counts as online.
	  if (status.getStatus() != 0)
		streamStatus = "Status: online";
	  else
		streamStatus = "Status: offline";

	  // For example, status 1 with 12 current, 9 unique, 20 peak, 100 max and bitrate 128 gives
	  // the lines "Status: online", "Current Listeners: 12 (9 unique)", "Peak Listeners: 20", "Max
	  // Listeners: 100", "Bitrate: 128".
	  this.podcast.trackInfoShoutcast = (streamStatus + newLine + "Current Listeners: "
		  + status.getCurrentListeners() + " (" + status.getUniqueListeners() + " unique)" + newLine
		  + "Peak Listeners: " + status.getPeakListeners() + newLine + "Max Listeners: "
		  + status.getMaxListeners() + newLine + "Bitrate: " + status.getBitrate());
	} else {
	  this.podcast.trackInfoTitle = this.item.getTitle();
	  this.podcast.trackInfoShoutcast = "";
	}

	// A stream status carries no artist, album or year, so these are blanked.
	this.podcast.trackInfoArtist = "";
	this.podcast.trackInfoAlbum = "";
	this.podcast.trackInfoYear = "";
	this.podcast.trackInfoDescription = this.item.getDescription();

	// The fields must be filled before showNowPlaying and showDialog(2) read them.
	this.podcast.showNowPlaying();
	this.podcast.showingTrackInfo = true;
	this.podcast.resetTrackInfoScroll();
	this.podcast.showDialog(2);

	Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
  }
}
