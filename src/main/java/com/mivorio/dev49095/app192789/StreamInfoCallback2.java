/*
 * Turns a stream status reply for one item into the Podcast4773 track-info fields. It closes
 * dialog 3, ends the task, builds the title and status text, clears artist, album and year, and
 * shows dialog 2.
 */
package com.mivorio.dev49095.app192789;

final class StreamInfoCallback2 implements StatusCallback
{
    final Podcast4773 podcast;
    final AudioItem item;

    StreamInfoCallback2(Podcast4773 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStatus(StreamStatus streamstatus)
    {
        podcast.removeDialog(3);
        podcast.trackInfoTaskEnded();
        // A null status or StreamStatus.empty() gives the bare title and no status text.
        if(streamstatus == null || streamstatus == StreamStatus.empty())
        {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else
        {
            String s = System.getProperty("line.separator");
            // A song title is added after a blank line, e.g. News, then a blank line, then Song A.
            if(streamstatus.getSongTitle().length() > 0)
                podcast.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streamstatus.getSongTitle()).toString();
            else
                podcast.trackInfoTitle = item.getTitle();
            // Status 0 reads offline and any other value online; e.g. 12 current and 8 unique
            // listeners read Current Listeners: 12 (8 unique).
            podcast.trackInfoShoutcast = (new StringBuilder()).append(streamstatus.getStatus() != 0 ? "Status: online" : "Status: offline").append(s).append("Current Listeners: ").append(streamstatus.getCurrentListeners()).append(" (").append(streamstatus.getUniqueListeners()).append(" unique)").append(s).append("Peak Listeners: ").append(streamstatus.getPeakListeners()).append(s).append("Max Listeners: ").append(streamstatus.getMaxListeners()).append(s).append("Bitrate: ").append(streamstatus.getBitrate()).toString();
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
