/*
 * Parcelable creator that rebuilds a PlaylistInfo through its (Parcel, byte) constructor and
 * allocates PlaylistInfo arrays.
 */
package com.mivorio.dev49095.app192789;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistInfoCreator implements Parcelable.Creator {

  public final Object createFromParcel(Parcel in) {
    return new PlaylistInfo(in, (byte)0);
  }

  public final Object[] newArray(int size) {
    return new PlaylistInfo[size];
  }
}
