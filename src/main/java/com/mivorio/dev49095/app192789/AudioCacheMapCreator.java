/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel and allocates arrays of the
 * requested size.
 */
package com.mivorio.dev49095.app192789;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioCacheMap(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
