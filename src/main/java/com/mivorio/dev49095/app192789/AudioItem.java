package com.mivorio.dev49095.app192789;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a playlist. Immutable; AudioItemBuilder makes a changed copy. Strings are never
 * null, and the duration is in seconds.
 */
public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    final String url;
    final String artist;
    final String album;
    final String genre;
    final String artwork;
    final String description;
    final String pubDate;
    final int duration;
    final SourceType sourceType;

    AudioItem(AudioItemBuilder builder, byte unused) {
        title = builder.title;
        url = builder.url;
        artist = builder.artist;
        album = builder.album;
        genre = builder.genre;
        artwork = builder.artwork;
        description = builder.description;
        pubDate = builder.pubDate;
        duration = builder.duration;
        sourceType = builder.sourceType;
    }

    AudioItem(Parcel in, byte unused) {
        title = in.readString();
        url = in.readString();
        artist = in.readString();
        album = in.readString();
        genre = in.readString();
        artwork = in.readString();
        description = in.readString();
        pubDate = in.readString();
        duration = in.readInt();
        sourceType = SourceType.valueOf(in.readString());
    }

    /**
     * The shared item that stands for "no item"; it is the same as no real item.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: two nulls are the same, a null and an item are not.
     */
    public static boolean isSameItem(final AudioItem a, final AudioItem b) {
        return a == null ? b == null : a.isSameItem(b);
    }

    /**
     * The same episode: equal URI and track type, whatever else a reload changed.
     */
    public boolean isSameItem(final AudioItem other) {
        return other != null && url.length() > 0 && url.equals(other.url) && sourceType == other.sourceType;
    }

    public String getUri() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The raw RFC 822 date text of the feed, "" when unknown.
     */
    public String getPubDate() {
        return pubDate;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public int getDuration() {
        return duration;
    }

    public SourceType getTrackType() {
        return sourceType;
    }

    /**
     * A remote file that can be downloaded or streamed; false for bundled, local and live items.
     */
    public boolean isDownloadable() {
        return sourceType == SourceType.URI;
    }

    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    public boolean isLocalFile() {
        return sourceType == SourceType.FILE;
    }

    public boolean isLiveStream() {
        return sourceType.isLiveStream();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(title);
        out.writeString(url);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(genre);
        out.writeString(artwork);
        out.writeString(description);
        out.writeString(pubDate);
        out.writeInt(duration);
        out.writeString(sourceType.name());
    }
}
