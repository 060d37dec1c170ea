package com.mivorio.dev49095.app192789;

/**
 * A Shoutcast server's status, as its 7.html page gives it: "current listeners, status, peak
 * listeners, max listeners, unique listeners, bitrate, song title" in one comma-separated line.
 */
public final class StreamStatus {

    private static final StreamStatus EMPTY = new StreamStatus(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamStatus(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The shared "no status" instance, told apart by identity.
     */
    public static StreamStatus empty() {
        return EMPTY;
    }

    /**
     * Reads the body of a 7.html page; the song title may itself hold commas. Text that is not
     * such a line gives empty().
     */
    public static StreamStatus parse(final String body) {
        final String text = body.replaceAll("<[^>]*>", "").trim();
        final String[] f = text.split(",", 7);
        if (f.length < 7) {
            return EMPTY;
        }
        try {
            return new StreamStatus(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()),
                    Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()), f[6]);
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /**
     * 1 when the source is online, 0 when not.
     */
    public int getStatus() {
        return status;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
