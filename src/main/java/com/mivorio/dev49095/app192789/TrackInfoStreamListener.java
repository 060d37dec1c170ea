/*
 * Turns stream status for an item into the track info dialog. It first removes dialog 3 and marks
 * the info task ended, then fills the podcast's trackInfo fields and shows dialog 2. When a song
 * title is present, it follows the item title after a blank line, and a multi-line status summary
 * is built; with no status only the item title is used.
 */
package com.mivorio.dev49095.app192789;

/**
 * Handles Shoutcast track information callback.
 *
 */
final class TrackInfoStreamListener implements StatusCallback
{
    final Podcast4760 podcast;
    final AudioItem item;

    TrackInfoStreamListener(Podcast4760 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * When the stream info is available.
     */
    @Override
    public final void onStatus(StreamStatus status)
    {
        podcast.removeDialog(3);
        Podcast4760.trackInfoTaskEnded(podcast);

        // Compared by reference to StreamStatus.empty(), so only that instance or null takes the
        // no-info branch.
        if (status != null && status != StreamStatus.empty())
        {
            // Set track information for the dialog.
            String newLine = System.getProperty("line.separator");
            if (status.getSongTitle().length() > 0)
            {
                // Use metadata title and add description.
                podcast.trackInfoTitle = item.getTitle() + newLine + newLine + status.getSongTitle();
            }
            else
            {
                podcast.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status code reads as online; for example 12 listeners with 9 unique
            // gives "Current Listeners: 12 (9 unique)".
            podcast.trackInfoShoutcast = (status.getStatus() != 0 ? "Status: online" : "Status: offline") + newLine +
                "Current Listeners: " + status.getCurrentListeners() + " (" + status.getUniqueListeners() + " unique)" + newLine +
                "Peak Listeners: " + status.getPeakListeners() + newLine +
                "Max Listeners: " + status.getMaxListeners() + newLine +
                "Bitrate: " + status.getBitrate();
        }
        else
        {
            // Tell them we got no info. No Shoutcast status set in status text.
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        // Cleared so values from an earlier metadata lookup do not carry over into this dialog.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast4760.resetTrackInfoScroll(podcast);
        podcast.showingTrackInfo = true;
        Podcast4760.showNowPlaying(podcast);
        podcast.showDialog(2);

        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
