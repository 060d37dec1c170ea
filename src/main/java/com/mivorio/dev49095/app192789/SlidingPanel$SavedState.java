/*
 * A View saved state that carries one int after the inherited superstate. The Parcel constructor
 * and writeToParcel must keep the same order, superstate first and then savedValue, or restored
 * values come out shifted.
 */
package com.mivorio.dev49095.app192789;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {

	int savedValue;

	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		this.savedValue = in.readInt();
	}

	/**
	 * Package-level entry point used by {@link #CREATOR}.
	 */
	SlidingPanel$SavedState(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.savedValue);
	}

	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
