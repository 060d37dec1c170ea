/*
 * Used when a track-info lookup fails. It removes dialog 3, ends the task and still shows dialog
 * 2, filled with only the item's title and description.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoErrorRunnable implements Runnable {

  final AudioItem item;
  final Podcast4756 podcast;

  TrackInfoErrorRunnable(Podcast4756 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void run() {
    podcast.removeDialog(3);
    podcast.trackInfoTaskEnded();

    // Unlike the two callbacks, this path calls showNowPlaying before the track-info fields are
    // set.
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
