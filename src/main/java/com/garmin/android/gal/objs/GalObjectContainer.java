/*
 * Wraps an optional GAL object so it can cross a Parcel. The parcel holds an int presence flag,
 * then, only when the flag is nonzero, the object's own parcel. On reading, a shared GalCreator
 * builds the object from the rest of the parcel.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * Carries one GAL object, or none, across the binder.
 */
public class GalObjectContainer implements Parcelable {

    public static final Parcelable.Creator<GalObjectContainer> CREATOR = new Parcelable.Creator<GalObjectContainer>() {
        public GalObjectContainer createFromParcel(Parcel in) {
            return new GalObjectContainer(in);
        }

        public GalObjectContainer[] newArray(int size) {
            return new GalObjectContainer[size];
        }
    };

    private static final GalCreator<GalObjectInterface> sCreator = new GalCreator<GalObjectInterface>(
            GalObjectInterface.class);

    private GalObjectInterface mGalObject;

    public GalObjectContainer() {
    }

    public GalObjectContainer(Parcel in) {
        // A zero flag leaves mGalObject null, so an empty container arrives empty on the other
        // side.
        if (in.readInt() != 0) {
            mGalObject = sCreator.createFromParcel(in);
        }
    }

    public GalObjectInterface getGalObject() {
        return mGalObject;
    }

    public void setGalObject(GalObjectInterface aObject) {
        mGalObject = aObject;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The flag must come before the body because the Parcel constructor reads them in that
        // order.
        out.writeInt(mGalObject != null ? 1 : 0);
        if (mGalObject != null) {
            mGalObject.writeToParcel(out, flags);
        }
    }
}
