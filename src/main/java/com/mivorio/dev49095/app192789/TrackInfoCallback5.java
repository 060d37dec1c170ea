/*
 * Callback that turns a stream status result into the podcast's track-info fields, removes dialog
 * 3 and shows dialog 2. For a real status it appends the song title to the item title and builds a
 * multi-line summary of listeners and bitrate.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoCallback5 implements StatusCallback {

    final Podcast4765 podcast;
    final AudioItem item;


    TrackInfoCallback5 (Podcast4765 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }


    public final void onStatus(StreamStatus status) {
        podcast.removeDialog (3);
        Podcast4765.trackInfoTaskEnded (podcast);

        // A null status and StreamStatus.empty() are handled alike, giving the title only and no
        // summary. The empty check compares by reference.
        if (status != null && status != StreamStatus.empty ()) {
            StringBuilder builder = new StringBuilder ();
            String lineSeparator = System.getProperty ("line.separator");

            // For example, item title Morning Show with song title Intro gives Morning Show, two
            // line separators, then Intro, leaving a blank line between them.
            if (status.getSongTitle ().length () > 0) {
                podcast.trackInfoTitle = item.getTitle ()
                    + lineSeparator
                    + lineSeparator
                    + status.getSongTitle ();
            } else {
                podcast.trackInfoTitle = item.getTitle ();
            }

            // A non-zero getStatus() reads as online. The summary has five lines joined by the
            // platform line separator.
            builder.append ( (status.getStatus () != 0) ? "Status: online" : "Status: offline")
                .append (lineSeparator)
                .append ("Current Listeners: ")
                .append (status.getCurrentListeners ())
                .append (" (")
                .append (status.getUniqueListeners ())
                .append (" unique)")
                .append (lineSeparator)
                .append ("Peak Listeners: ")
                .append (status.getPeakListeners ())
                .append (lineSeparator)
                .append ("Max Listeners: ")
                .append (status.getMaxListeners ())
                .append (lineSeparator)
                .append ("Bitrate: ")
                .append (status.getBitrate ());

            podcast.trackInfoShoutcast = builder.toString ();
        } else {
            podcast.trackInfoTitle = item.getTitle ();
            podcast.trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared on this path, whatever the status held.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription ();

        Podcast4765.resetTrackInfoScroll (podcast);
        podcast.showingTrackInfo = true;

        Podcast4765.clearPendingItem (podcast);
        podcast.showDialog (2);

        Analytics.trackEvent ("Podcast", "Show Track Info", "7.html");
    }

}
