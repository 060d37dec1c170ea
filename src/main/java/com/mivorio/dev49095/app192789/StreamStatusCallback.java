/*
 * Receives the result of a stream status lookup and fills the Podcast4790 fields that the Track
 * Info dialog reads. It closes dialog 3, ends the track-info task, and builds the title and a
 * multi-line status text. It then blanks artist, album and year, copies the description, resets
 * the scroll, clears the pending item and shows dialog 2. All fields are set before showDialog, so
 * they hold the new values when it runs.
 */
package com.mivorio.dev49095.app192789;

/**
 * StreamInfoListener that formats the stream status (status, current
 * listeners, unique listeners, peak, max, bitrate) into the Track Info
 * dialog strings together with the item's title and description, and
 * shows the Track Info dialog. On a null status or
 * {@code StreamStatus.empty()}, only the title is shown.
 */
final class StreamStatusCallback
    implements StatusCallback
{

    StreamStatusCallback(Podcast4790 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onStatus(StreamStatus streamstatus)
    {
        // Dialog 3 is removed and the task is ended first, on every path, including when no status
        // came back.
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        // The check against StreamStatus.empty() compares by reference, not by content.
        if (streamstatus == null || streamstatus == StreamStatus.empty())
        {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else
        {
            String newline = System.getProperty("line.separator");
            // A non-empty song title is placed two line separators below the item title: the
            // title, a blank line, then the song.
            if (streamstatus.getSongTitle().length() > 0)
            {
                podcast.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(newline).append(newline).append(streamstatus.getSongTitle()).toString();
            } else
            {
                podcast.trackInfoTitle = item.getTitle();
            }
            int online = streamstatus.getStatus();
            String status;
            // Any non-zero status code reads as online; only 0 reads as offline.
            if (online != 0)
            {
                status = "Status: online";
            } else
            {
                status = "Status: offline";
            }
            // For example, status 1, 5 current, 3 unique, 9 peak, 100 max and bitrate 128 give
            // five lines joined by the platform separator: Status: online, Current Listeners: 5 (3
            // unique), Peak Listeners: 9, Max Listeners: 100, Bitrate: 128.
            podcast.trackInfoShoutcast = (new StringBuilder()).append(status).append(newline).append("Current Listeners: ").append(streamstatus.getCurrentListeners()).append(" (").append(streamstatus.getUniqueListeners()).append(" unique)").append(newline).append("Peak Listeners: ").append(streamstatus.getPeakListeners()).append(newline).append("Max Listeners: ").append(streamstatus.getMaxListeners()).append(newline).append("Bitrate: ").append(streamstatus.getBitrate()).toString();
        }
        // Artist, album and year are blanked on both paths; only the title and the status text
        // depend on the stream status.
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

    private final Podcast4790 podcast;
    private final AudioItem item;
}
