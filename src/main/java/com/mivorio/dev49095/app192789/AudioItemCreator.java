/*
 * Parcelable creator that rebuilds AudioItem objects from a Parcel and allocates AudioItem arrays
 * of the requested size.
 */
package com.mivorio.dev49095.app192789;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioItem(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
