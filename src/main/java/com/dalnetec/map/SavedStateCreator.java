/*
 * Parcelable creator that rebuilds MapView.SavedState from a Parcel and allocates typed arrays of
 * it.
 */
package com.dalnetec.map;

import android.os.Parcel;

final class SavedStateCreator
    implements android.os.Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new MapView.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new MapView.SavedState[size];
    }
}
