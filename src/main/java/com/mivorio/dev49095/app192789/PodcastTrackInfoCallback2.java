/*
 * Receives stream status for an item and fills the podcast screen's track info fields before
 * showing dialog 2. It first removes dialog 3 and ends the task state. It then builds the title
 * and a multi-line stream summary, blanks artist, album and year, resets the saved scroll
 * position, and logs an analytics event.
 */
package com.mivorio.dev49095.app192789;

final class PodcastTrackInfoCallback2 implements StatusCallback {
    final Podcast4894 owner;
    final AudioItem item;

    PodcastTrackInfoCallback2(Podcast4894 podcast, AudioItem audioItem) {
        this.owner = podcast;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev49095.app192789.StatusCallback
    public final void onStatus(StreamStatus icyStatus) {
        this.owner.removeDialog(3);
        Podcast4894.trackInfoTaskEnded(this.owner);
        // A null or empty status gives just the item title and an empty stream summary.
        if (icyStatus == null || icyStatus == StreamStatus.empty()) {
            this.owner.trackInfoTitle = this.item.getTitle();
            this.owner.trackInfoShoutcast = "";
        } else {
            String nl = System.getProperty("line.separator");
            // A non-empty song title is added after a blank line; for example, title Show and song
            // Tune give Show, an empty line, then Tune.
            if (icyStatus.getSongTitle().length() > 0) {
                this.owner.trackInfoTitle = this.item.getTitle() + nl + nl + icyStatus.getSongTitle();
            } else {
                this.owner.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder details = new StringBuilder();
            // Any non-zero status code is reported as online.
            if (icyStatus.getStatus() != 0) {
                details.append("Status: online");
            } else {
                details.append("Status: offline");
            }
            details.append(nl);
            // Listeners, peak, max and bitrate each go on their own line, with bitrate last and no
            // trailing separator.
            details.append("Current Listeners: ").append(icyStatus.getCurrentListeners()).append(" (").append(icyStatus.getUniqueListeners()).append(" unique)").append(nl);
            details.append("Peak Listeners: ").append(icyStatus.getPeakListeners()).append(nl);
            details.append("Max Listeners: ").append(icyStatus.getMaxListeners()).append(nl);
            details.append("Bitrate: ").append(icyStatus.getBitrate());
            this.owner.trackInfoShoutcast = details.toString();
        }
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        Podcast4894.resetTrackInfoScroll(this.owner);
        this.owner.showingTrackInfo = true;
        Podcast4894.clearPendingItem(this.owner);
        this.owner.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
