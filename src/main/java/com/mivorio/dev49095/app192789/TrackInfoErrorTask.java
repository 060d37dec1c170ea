/*
 * Fallback when track info could not be read. It closes dialog 3, ends the task, resets the scroll
 * and fills the trackInfo fields with only the item's title and description. It then shows dialog
 * 2 and logs an error event.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoErrorTask implements Runnable {
  final Podcast4761 podcast;
  final AudioItem item;

  TrackInfoErrorTask(Podcast4761 podcast, AudioItem item) {
	this.podcast = podcast;
	this.item = item;
  }

  public final void run() {
	this.podcast.removeDialog(3);

	this.podcast.trackInfoTaskEnded();
	this.podcast.resetTrackInfoScroll();

	// Artist, album, year and stream text are cleared so values from a previous item do not
	// appear.
	this.podcast.trackInfoTitle = this.item.getTitle();
	this.podcast.trackInfoArtist = "";
	this.podcast.trackInfoAlbum = "";
	this.podcast.trackInfoYear = "";
	this.podcast.trackInfoShoutcast = "";
	this.podcast.trackInfoDescription = this.item.getDescription();

	this.podcast.showNowPlaying();
	this.podcast.showingTrackInfo = true;
	this.podcast.showDialog(2);

	Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
