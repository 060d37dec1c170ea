package com.mivorio.dev49095.app192789;

import java.util.Locale;

/**
 * The track type of a playlist entry. The PodcastNNNN_track_types arrays hold these names in
 * lower case: "uri" (a remote file), "asset" (bundled in the playlist's asset folder), "file" (a
 * local path), "stream" (a live Shoutcast stream) and "feed" (an RSS feed that expands into its
 * episodes).
 */
public enum SourceType {
    URI,
    ASSET,
    FILE,
    STREAM,
    FEED;

    public boolean isLiveStream() {
        return this == STREAM;
    }

    public boolean isExpandable() {
        return this == FEED;
    }

    /**
     * Case-insensitive. A null, empty or unknown name gives URI.
     */
    public static SourceType fromString(final String name) {
        if (name != null) {
            for (SourceType type : values()) {
                if (type.name().equals(name.trim().toUpperCase(Locale.US))) {
                    return type;
                }
            }
        }
        return URI;
    }
}
