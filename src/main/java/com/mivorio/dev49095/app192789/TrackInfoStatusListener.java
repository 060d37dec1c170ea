/*
 * Builds the track-info dialog from a stream status report. A null status, or one identical to
 * StreamStatus.empty(), shows only the item title. Otherwise the song title is added below a blank
 * line and trackInfoShoutcast gets a multi-line block of online state, listeners, peak, maximum
 * and bitrate. Artist, album and year are always blanked before dialog 2 is shown.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoStatusListener implements StatusCallback {
	
    final Podcast4762 podcast;
    final AudioItem item;
    
    TrackInfoStatusListener(Podcast4762 podcast, AudioItem item) {
    	this.podcast = podcast;
    	this.item = item;
    }

	public final void onStatus(final StreamStatus status) {
		podcast.removeDialog(3);
		Podcast4762.trackInfoTaskEnded(podcast);
		if (status == null || status == StreamStatus.empty()) {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		} else {
			// The platform line separator splits title lines and status lines.
			String newLineText = System.getProperty("line.separator");
			if (status.getSongTitle().length() > 0) {
				// Example: item "Morning Show" and song "Track A" give "Morning Show", a blank
				// line, then "Track A"; an empty song title leaves just the item title.
				podcast.trackInfoTitle = item.getTitle() + newLineText + newLineText + status.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			podcast.trackInfoShoutcast = "";
			// Any non-zero status counts as online, zero as offline.
			podcast.trackInfoShoutcast += status.getStatus() != 0 ? "Status: online" : "Status: offline";
			podcast.trackInfoShoutcast += newLineText;
			// Example: 12 current and 9 unique listeners give "Current Listeners: 12 (9 unique)".
			podcast.trackInfoShoutcast += "Current Listeners: " + status.getCurrentListeners() + " (" + status.getUniqueListeners() + " unique)";
			podcast.trackInfoShoutcast += newLineText;
			podcast.trackInfoShoutcast += "Peak Listeners: " + status.getPeakListeners();
			podcast.trackInfoShoutcast += newLineText;
			podcast.trackInfoShoutcast += "Max Listeners: " + status.getMaxListeners();
			podcast.trackInfoShoutcast += newLineText;
			podcast.trackInfoShoutcast += "Bitrate: " + status.getBitrate();
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast4762.dropTrackInfoDialog(podcast);
		podcast.showingTrackInfo = true;
		Podcast4762.resetTrackInfoScroll(podcast);
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}
}
