package com.mivorio.dev49095.app192789;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache: its state, whether its file is downloaded, an int (the saved
 * playback position in ms) and a string (the file name).
 */
public final class CacheItem implements Parcelable {

    public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
        @Override
        public CacheItem createFromParcel(final Parcel in) {
            final CacheItem item = new CacheItem();
            item.state = CacheState.valueOf(in.readString());
            item.downloaded = in.readInt() != 0;
            item.value = in.readInt();
            item.title = in.readString();
            return item;
        }

        @Override
        public CacheItem[] newArray(final int size) {
            return new CacheItem[size];
        }
    };

    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    boolean downloaded;
    int value = -1;
    String title = "";

    /**
     * The shared entry for an unknown key; it is never changed.
     */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(state.name());
        out.writeInt(downloaded ? 1 : 0);
        out.writeInt(value);
        out.writeString(title);
    }
}
