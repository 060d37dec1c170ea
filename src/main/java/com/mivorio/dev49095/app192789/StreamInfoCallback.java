/*
 * Receives the stream status for an item, fills the podcast screen's track-info fields, then shows
 * dialog 2 and logs an analytics event. A usable status puts the song title under the item title
 * and adds a multi-line summary of listeners and bitrate; otherwise only the item title is used.
 */
package com.mivorio.dev49095.app192789;

final class StreamInfoCallback implements StatusCallback {
StreamInfoCallback(Podcast4772 podcast, AudioItem item) {
this.podcast = podcast;
this.item = item;
}
final Podcast4772 podcast;
final AudioItem item;
public final void onStatus(StreamStatus streamstatus) {
podcast.removeDialog(3);
podcast.trackInfoTaskEnded();
// A null status and the shared empty() status both fall back to the plain item title with no
// summary.
if(streamstatus != null && streamstatus != StreamStatus.empty()) {
String s = System.getProperty("line.separator");
if(streamstatus.getSongTitle().length() > 0) podcast.trackInfoTitle = item.getTitle() + s + s + streamstatus.getSongTitle();
else podcast.trackInfoTitle = item.getTitle();
String s2;
if(streamstatus.getStatus() != 0) s2 = "Status: online";
else s2 = "Status: offline";
podcast.trackInfoShoutcast = s2 + s + "Current Listeners: " + streamstatus.getCurrentListeners() + " (" + streamstatus.getUniqueListeners() + " unique)" + s + "Peak Listeners: " + streamstatus.getPeakListeners() + s + "Max Listeners: " + streamstatus.getMaxListeners() + s + "Bitrate: " + streamstatus.getBitrate();
} else {
podcast.trackInfoTitle = item.getTitle();
podcast.trackInfoShoutcast = "";
}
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
