/*
 * Receives the stream status for one item, fills the podcast's track-info fields from it and shows
 * dialog 2. It first removes dialog 3 and ends the track-info task. With no status it keeps only
 * the item's title. Otherwise it appends the stream's song title and builds a multi-line listener
 * and bitrate summary.
 */
package com.mivorio.dev49095.app192789;

final class CacheInfoCallback implements StatusCallback {

  final AudioItem item;
  final Podcast4756 podcast;

  CacheInfoCallback(Podcast4756 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void onStatus(StreamStatus streamStatus) {
    podcast.removeDialog(3);
    podcast.trackInfoTaskEnded();

    // Null and the instance returned by StreamStatus.empty() are treated alike: the item title is
    // used and the shoutcast text is empty.
    if (streamStatus == null || streamStatus == StreamStatus.empty()) {
      podcast.trackInfoTitle = item.getTitle();
      podcast.trackInfoShoutcast = "";
    }
    else {
      String nl = System.getProperty("line.separator");
      String status = "Status: ";
      String listeners = "Current Listeners: ";
      String peak = "Peak Listeners: ";
      String max = "Max Listeners: ";
      String bitrate = "Bitrate: ";

      int sc = streamStatus.getStatus();

      if (streamStatus.getSongTitle().length() > 0) {
        podcast.trackInfoTitle = item.getTitle() + nl + nl + streamStatus.getSongTitle();
      }
      else {
        podcast.trackInfoTitle = item.getTitle();
      }
      // Any non-zero status code counts as online.
      if (sc != 0) {
        podcast.trackInfoShoutcast = status +"online" +nl;
      }
      else {
        podcast.trackInfoShoutcast = status +"offline" +nl;
      }
      // Example: with 12 current and 9 unique listeners, the first added line reads "Current
      // Listeners: 12 (9 unique)". The peak, max and bitrate lines follow, separated by the
      // platform line separator.
      podcast.trackInfoShoutcast +=
              listeners +streamStatus.getCurrentListeners()
              +" (" +streamStatus.getUniqueListeners() +" unique)" +nl
              +peak +streamStatus.getPeakListeners() +nl
              +max +streamStatus.getMaxListeners() +nl
              +bitrate +streamStatus.getBitrate();
    }

    // A stream status has no artist, album or year, so these shared fields are blanked and do not
    // keep an earlier item's values.
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";

    podcast.trackInfoDescription = item.getDescription();

    podcast.resetTrackInfoScroll();
    podcast.showingTrackInfo = true;

    podcast.showNowPlaying();

    podcast.showDialog(2);

    Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
  }
}
