package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garmin.android.gal.internal.GalCreator;

public abstract class GalObject implements GalObjectInterface {

    public static final Parcelable.Creator<GalObject> CREATOR = new GalCreator<GalObject>(
            GalObject.class);

    protected int mGalType;

    public GalObject(int aType, Parcel aParcel) {
        this(aType);
        readFromParcel(aParcel);
    }

    public GalObject(int aType) {
        mGalType = aType;
    }

    /**
     * Leaves mGalType at 0.
     */
    GalObject() {
    };

    public int getType() {
        return mGalType;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Create from Parcel.
     * <p>
     * Do not override this method.
     * </p>
     * <p>
     * Supplemental: derived types should override 'readObjectBody'.
     * </p>
     *
     * @param aParcel
     */
    public final void readFromParcel(Parcel aParcel) {
        // The leading int is the one writeToParcel put first. A mismatch is only logged, and the
        // body is still read.
        int type = aParcel.readInt();
        if (type != mGalType) {
            Log.e("GalObject", "type mismatch, expected object of type: " + mGalType);
        }
        readObjectBody(aParcel);
    }

    /*
     * (non-Javadoc) Implement 'writeObjectBody'.
     */
    public final void writeToParcel(Parcel aParcel, int aConsts) {
        // Type goes first and the body second. Both methods are final, so no subclass can change
        // this header.
        aParcel.writeInt(mGalType);
        writeObjectBody(aParcel, aConsts);
    }

    /**
     * Derived types read their fields from the parcel here.
     *
     * @param aParcel
     */
    protected abstract void readObjectBody(Parcel aParcel);

    /**
     * Derived types write their fields to the parcel here.
     *
     * @param aParcel
     * @param aConsts
     */
    protected abstract void writeObjectBody(Parcel aParcel, int aConsts);

}
