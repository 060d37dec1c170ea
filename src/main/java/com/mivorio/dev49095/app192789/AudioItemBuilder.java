/*
 * Mutable builder for AudioItem: callers in this package set fields directly, then build passes
 * the builder to the AudioItem constructor.
 */
package com.mivorio.dev49095.app192789;

public final class AudioItemBuilder {

    String album;
    String artist;
    String artwork;
    String genre;
    String title;
    String url;
    String description;
    String pubDate;

    int duration;

    SourceType sourceType;

    /**
     * Every string starts empty rather than null, the source type defaults to URI and the duration
     * to zero.
     */
    public AudioItemBuilder() {
        title = "";
        url = "";
        artist = "";
        sourceType = SourceType.URI;
        album = "";
        genre = "";
        artwork = "";
        description = "";
        pubDate = "";
        duration = 0;
    }

    /**
     * Copies every field of an existing item, which must not be null, so that a caller can change
     * one field such as url or title and build a replacement.
     */
    public AudioItemBuilder(AudioItem item) {
        this.title = item.title;
        this.url = item.url;
        this.artist = item.artist;
        this.sourceType = item.sourceType;
        this.album = item.album;
        this.genre = item.genre;
        this.artwork = item.artwork;
        this.duration = item.duration;
        this.description = item.description;
        this.pubDate = item.pubDate;
    }

    public final AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
