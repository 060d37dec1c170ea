/*
 * Stream-status callback that fills the podcast's track-info fields and opens dialog 2 after
 * closing loading dialog 3.
 */
package com.mivorio.dev49095.app192789;

final class StreamInfoListener implements StatusCallback {
    final AudioItem item;
    final Podcast4768 podcast;

    StreamInfoListener(Podcast4768 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStatus(StreamStatus streamstatus) {
        podcast.removeDialog(3);
        Podcast4768.trackInfoTaskEnded(podcast);
        // A null or empty status falls back to the item's own title with no stream text.
        if (streamstatus == null || streamstatus == StreamStatus.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            String s = System.getProperty("line.separator");
            // The song title goes two line breaks below the item title, and only when it is not
            // empty.
            if (streamstatus.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streamstatus.getSongTitle()).toString();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online. The listener counts,
            // bitrate and limits follow, each on its own line.
            podcast.trackInfoShoutcast = (new StringBuilder()).append(streamstatus.getStatus() != 0 ? "Status: online" : "Status: offline").append(s).append("Current Listeners: ").append(streamstatus.getCurrentListeners()).append(" (").append(streamstatus.getUniqueListeners()).append(" unique)").append(s).append("Peak Listeners: ").append(streamstatus.getPeakListeners()).append(s).append("Max Listeners: ").append(streamstatus.getMaxListeners()).append(s).append("Bitrate: ").append(streamstatus.getBitrate()).toString();
        }
        // Artist, album and year are always blank for a stream.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        // The scroll is reset before the dialog opens, so the new info starts at the top.
        Podcast4768.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast4768.clearPendingItem(podcast);
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
