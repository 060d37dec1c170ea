/*
 * Receives a stream status for one item, fills the podcast's track info fields, shows dialog 2 and
 * logs an analytics event. With a status, the title gains the current song and a multi-line status
 * block is built. With null or the empty status, only the title and description are set and the
 * other fields are blanked. Both paths remove dialog 3, end the task and reset the scroll before
 * showing the dialog.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoCallback3 implements StatusCallback {
    final Podcast4763 podcast;
    final AudioItem item;

    TrackInfoCallback3(Podcast4763 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStatus(StreamStatus result) {
        this.podcast.removeDialog(3);
        Podcast4763.trackInfoTaskEnded(this.podcast);

        // The comparison with StreamStatus.empty() is by reference, so a status counts as empty
        // only when it is that same object.
        if ((result != null) && (result != StreamStatus.empty())) {
            String newLine = System.getProperty("line.separator");

            // The song is set off by two line separators, for example "My Show", a blank line,
            // then "Song".
            if (result.getSongTitle().length() > 0)
                this.podcast.trackInfoTitle = (this.item.getTitle() + newLine + newLine + result.getSongTitle());
            else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
            // Any non-zero status reads as online; for example status 1 with 12 current and 10
            // unique listeners gives "Status: online", then "Current Listeners: 12 (10 unique)",
            // then peak, max and bitrate lines.
            this.podcast.trackInfoShoutcast = ((result.getStatus() != 0 ? "Status: online" : "Status: offline") + newLine + "Current Listeners: " + result.getCurrentListeners() + " (" + result.getUniqueListeners() + " unique)" + newLine + "Peak Listeners: " + result.getPeakListeners() + newLine + "Max Listeners: " + result.getMaxListeners() + newLine + "Bitrate: " + result.getBitrate());
            this.podcast.trackInfoDescription = this.item.getDescription();
            Podcast4763.resetTrackInfoScroll(this.podcast);
            this.podcast.showingTrackInfo = true;

            Podcast4763.dropTrackInfoDialog(this.podcast);
            this.podcast.showDialog(2);

            Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
        } else {
            // Artist, album, year and status are blanked so no values from an earlier item remain.
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
            this.podcast.trackInfoShoutcast = "";
            this.podcast.trackInfoDescription = this.item.getDescription();
            Podcast4763.resetTrackInfoScroll(this.podcast);
            this.podcast.showingTrackInfo = true;

            Podcast4763.dropTrackInfoDialog(this.podcast);
            this.podcast.showDialog(2);

            Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
        }
    }
}
