/*
 * Receives the stream status for an item, closes progress dialog 3, builds the track info title
 * and a multi-line status block, then opens dialog 2. Artist, album and year are always cleared,
 * since this path supplies none of them.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoCallback6
                implements StatusCallback
        {
            @Override
            public void onStatus(StreamStatus info)
            {
                // Remove the progress dialog and then show the info dialog.
                podcast.removeDialog(3);

                podcast.trackInfoTaskEnded();

                // A null or empty status shows just the item title and no status block.
                if (info == null || info == StreamStatus.empty())
                {
                    podcast.trackInfoTitle = item.getTitle();
                    podcast.trackInfoShoutcast = "";
                }
                else
                {
                    // The platform's line separator, used for every break in the title and the
                    // status block.
                    String newLine = System.getProperty("line.separator");
                    String streamTitle = info.getSongTitle();
                    // Example: item title Show and song Song give Show, two separators, then Song,
                    // which leaves a blank line between them.
                    if (streamTitle.length() > 0)
                        podcast.trackInfoTitle = item.getTitle() + newLine +
                                newLine + streamTitle;
                    else
                        podcast.trackInfoTitle = item.getTitle();

                    // Format the output for the shoutcast data.
                    StringBuilder sb = new StringBuilder();
                    // Any status other than 0 counts as online.
                    String status = info.getStatus() == 0 ? "Status: offline" : "Status: online";
                    sb.append(status);
                    // Example block: Status: online, Current Listeners: 12 (10 unique), Peak
                    // Listeners: 40, Max Listeners: 100, Bitrate: 128, each on its own line.
                    sb.append(newLine).append("Current Listeners: ");
                    sb.append(info.getCurrentListeners());
                    sb.append(" (");
                    sb.append(info.getUniqueListeners());
                    sb.append(" unique)");
                    sb.append(newLine).append("Peak Listeners: ");
                    sb.append(info.getPeakListeners());
                    sb.append(newLine).append("Max Listeners: ");
                    sb.append(info.getMaxListeners());
                    sb.append(newLine).append("Bitrate: ");
                    sb.append(info.getBitrate());
                    podcast.trackInfoShoutcast = sb.toString();
                }

                podcast.trackInfoArtist = "";
                podcast.trackInfoAlbum = "";
                podcast.trackInfoYear = "";
                podcast.trackInfoDescription = item.getDescription();

                // Reset before showDialog so the dialog opens at the reset position.
                podcast.resetTrackInfoScroll();
                podcast.showingTrackInfo = true;

                podcast.clearPendingItem();
                podcast.showDialog(2);

                Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
            }

	TrackInfoCallback6(final Podcast4766 podcast, final AudioItem audioItem) {
        this.podcast = podcast;
        item = audioItem;
    }

    final Podcast4766 podcast;

    final AudioItem item;
}
