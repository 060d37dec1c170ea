package com.mivorio.dev49095.app192789;

/**
 * Tags read from an audio file. Immutable; strings are never null.
 */
public final class TrackMetadata {

    private static final TrackMetadata EMPTY = new MetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;

    TrackMetadata(MetadataBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
    }

    /**
     * The shared "no metadata" instance, told apart by identity.
     */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
