package com.mivorio.dev49095.app192789;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Channel information of a playlist: what an RSS channel says about itself. The playlist manager
 * carries it over when it expands a playlist. Strings are never null.
 */
public final class PlaylistInfo implements Parcelable {

    public static final Parcelable.Creator CREATOR = new PlaylistInfoCreator();

    String description = "";
    String imageUrl = "";
    String link = "";
    String author = "";

    PlaylistInfo() {
    }

    PlaylistInfo(Parcel in, byte unused) {
        description = in.readString();
        imageUrl = in.readString();
        link = in.readString();
        author = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(description);
        out.writeString(imageUrl);
        out.writeString(link);
        out.writeString(author);
    }
}
