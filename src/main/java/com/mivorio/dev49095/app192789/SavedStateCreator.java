/*
 * Parcelable creator that rebuilds SlidingPanel$SavedState from a parcel and makes typed arrays of
 * it on request.
 */
package com.mivorio.dev49095.app192789;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator of SlidingPanel$SavedState from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
