/*
 * Rebuilds User objects from a Parcel and makes typed arrays; the untyped Creator methods delegate
 * to the typed helpers.
 */
package com.tormelia.storage;

import android.os.Parcel;
import android.os.Parcelable;

final class UserCreator implements Parcelable.Creator {
	public Object createFromParcel(Parcel in) {
		return createUser(in);
	}

	public Object[] newArray(int size) {
		return createArray(size);
	}

	public User createUser(Parcel in) {
		return new User(in);
	}

	public User[] createArray(int size) {
		return new User[size];
	}
}
