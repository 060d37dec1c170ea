/*
 * Builds the track-info text from a stream status result and shows dialog 2. A null or empty
 * status keeps the item's title and blanks the stream text. Otherwise a non-empty song title is
 * appended after a blank line, and a five-line summary of status, listeners and bitrate is built.
 * Artist, album and year are always cleared.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoCallback7 implements StatusCallback {
    final Podcast4767 podcast;
    final AudioItem item;

    TrackInfoCallback7(Podcast4767 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStatus(StreamStatus status) {
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        // The == test compares references, so it only matches the exact instance
        // StreamStatus.empty() returns.
        if (status == null || status == StreamStatus.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            if (status.getSongTitle().length() <= 0) {
                podcast.trackInfoTitle = item.getTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle() + newLine + newLine + status.getSongTitle();
            }

            // A status of 0 reads offline and any other value online; for example, 3 current and 2
            // unique listeners give "Current Listeners: 3 (2 unique)".
            String trackShoutcast = (status.getStatus() != 0 ? "Status: online" : "Status: offline") + newLine +
                    "Current Listeners: " + status.getCurrentListeners() + " (" + status.getUniqueListeners() + " unique)" + newLine +
                    "Peak Listeners: " + status.getPeakListeners() + newLine +
                    "Max Listeners: " + status.getMaxListeners() + newLine +
                    "Bitrate: " + status.getBitrate();
            podcast.trackInfoShoutcast = trackShoutcast;
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        podcast.clearPendingItem();
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
