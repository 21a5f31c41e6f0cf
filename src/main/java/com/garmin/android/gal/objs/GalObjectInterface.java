package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An object that crosses the engine boundary: its parcel starts with its GAL type id.
 */
public interface GalObjectInterface extends Parcelable {

    /**
     * @return the GAL type id, written first in the parcel.
     */
    int getType();

    /**
     * Reads the type marker and then the object body from the parcel.
     */
    void readFromParcel(Parcel aParcel);
}
