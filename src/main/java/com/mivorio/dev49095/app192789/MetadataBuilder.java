/*
 * Collects track tag strings for TrackMetadata. Each setter stores its argument, or "" for null,
 * and returns the builder for chaining, and build passes the builder itself to the TrackMetadata
 * constructor. Fields start as "", so unset tags are empty rather than null.
 */
package com.mivorio.dev49095.app192789;

public final class MetadataBuilder
{
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";

    public MetadataBuilder setTitle(final String title)
    {
        this.title = title != null ? title : "";
        return this;
    }

    public MetadataBuilder setArtist(final String artist)
    {
        this.artist = artist != null ? artist : "";
        return this;
    }

    public MetadataBuilder setAlbum(final String album)
    {
        this.album = album != null ? album : "";
        return this;
    }

    public MetadataBuilder setYear(final String year)
    {
        this.year = year != null ? year : "";
        return this;
    }

    public MetadataBuilder setDuration(final String duration)
    {
        this.duration = duration != null ? duration : "";
        return this;
    }

    public MetadataBuilder setGenre(final String genre)
    {
        this.genre = genre != null ? genre : "";
        return this;
    }

    public TrackMetadata build()
    {
        return new TrackMetadata(this);
    }
}
