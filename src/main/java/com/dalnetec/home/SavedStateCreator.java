/*
 * Rebuilds DashboardDrawer.SavedState from a parcel and makes typed arrays of it; the drawer's
 * state uses it as CREATOR.
 */
package com.dalnetec.home;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new DashboardDrawer.SavedState(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DashboardDrawer.SavedState[size];
    }
}
