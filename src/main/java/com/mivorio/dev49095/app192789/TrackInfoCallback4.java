/*
 * Handles a stream status result for one item. It closes dialog 3 and marks the task ended. It
 * builds the title and a multi-line stream summary on the podcast, blanks artist, album and year,
 * and copies the item description. It then sets showingTrackInfo, resets the scroll and shows
 * dialog 2.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoCallback4 implements StatusCallback {
    final Podcast4764 podcast;
    final AudioItem item;

    TrackInfoCallback4(Podcast4764 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStatus(StreamStatus status) {
        this.podcast.removeDialog(3);
        Podcast4764.trackInfoTaskEnded(this.podcast);
        // A null status, or one equal to StreamStatus.empty(), falls back to the bare item title
        // and an empty summary.
        if (status == null || status == StreamStatus.empty()) {
            this.podcast.trackTitle = this.item.getTitle();
            this.podcast.trackShoutcast = "";
        } else {
            String line="";
            String newLine = System.getProperty("line.separator");
            // A non-empty song title follows the item title after a blank line, as two line
            // separators in a row.
            if (status.getSongTitle().length() > 0) {
                this.podcast.trackTitle = new StringBuilder(this.item.getTitle()).append(newLine).append(newLine).append(status.getSongTitle()).toString();
            } else {
                this.podcast.trackTitle = this.item.getTitle();
            }
            // Any nonzero status value reads as online, and zero as offline.
            if (status.getStatus() != 0) {
                line = "Status: online";
            } else {
                line = "Status: offline";
            }
            // Example: status 1, 12 current, 9 unique, peak 20, max 50 and bitrate 128 give
            // Status: online, Current Listeners: 12 (9 unique), Peak Listeners: 20, Max Listeners:
            // 50 and Bitrate: 128, each on its own line.
            this.podcast.trackShoutcast = new StringBuilder(line).append(newLine)
                    .append("Current Listeners: ").append(status.getCurrentListeners()).append(" (")
                    .append(status.getUniqueListeners()).append(" unique)").append(newLine)
                    .append("Peak Listeners: ").append(status.getPeakListeners()).append(newLine)
                    .append("Max Listeners: ").append(status.getMaxListeners()).append(newLine)
                    .append("Bitrate: ").append(status.getBitrate())
                    .toString();
        }
        this.podcast.trackArtist = "";
        this.podcast.trackAlbum = "";
        this.podcast.trackYear = "";
        this.podcast.trackDescription = this.item.getDescription();
        Podcast4764.dropTrackInfoDialog(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast4764.resetTrackInfoScroll(this.podcast);
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
