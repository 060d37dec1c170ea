/*
 * Turns a stream status for an item into the Podcast4770 track-info fields and shows the info
 * dialog. It removes dialog 3 and ends the lookup, then builds the title and a multi-line stream
 * summary. It empties artist, album and year and takes the item's description. Finally it resets
 * the scroll, clears the pending item, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev49095.app192789;

final class PodcastTrackInfoCallback implements StatusCallback
{
    final Podcast4770 podcast;
    final AudioItem item;

    PodcastTrackInfoCallback(Podcast4770 podcast, AudioItem item)
    {
        super();
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStatus(StreamStatus status)
    {
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        // A null status, or the shared empty status, gives just the item title and an empty
        // summary.
        if (status != null && status != StreamStatus.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the result is the item title, a blank line, then the song. For
            // example, Show and Tune give three lines with the middle one empty.
            if (status.getSongTitle().length() > 0)
            {
                podcast.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(status.getSongTitle()).toString();
            } else
            {
                podcast.trackInfoTitle = item.getTitle();
            }
            // A nonzero status prints online, zero prints offline. The current, unique, peak and
            // max listener counts and the bitrate follow, each on its own line.
            podcast.trackInfoShoutcast = (new StringBuilder()).append(status.getStatus() != 0 ? "Status: online" : "Status: offline").append(lineSeparator).append("Current Listeners: ").append(status.getCurrentListeners()).append(" (").append(status.getUniqueListeners()).append(" unique)").append(lineSeparator).append("Peak Listeners: ").append(status.getPeakListeners()).append(lineSeparator).append("Max Listeners: ").append(status.getMaxListeners()).append(lineSeparator).append("Bitrate: ").append(status.getBitrate()).toString();
        } else
        {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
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
