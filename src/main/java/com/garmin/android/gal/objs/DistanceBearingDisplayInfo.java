/*
 * Carries a distance and a bearing both as raw floats and as ready-made display strings, parcelled
 * under GalObject type 1300 with the float pair first and the two strings after.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

public class DistanceBearingDisplayInfo extends GalObject {
    public float mDistance;
    public float mBearing;
    public String mDistanceString;
    public String mBearingString;
    
    public static Parcelable.Creator<DistanceBearingDisplayInfo> CREATOR = new GalCreator<DistanceBearingDisplayInfo>(DistanceBearingDisplayInfo.class);
    
    public DistanceBearingDisplayInfo() {
        super(1300);
    }
    
    /**
     * super reads the leading type int, compares it with 1300 and only logs on mismatch, then
     * calls readObjectBody to fill the four fields.
     */
    public DistanceBearingDisplayInfo(Parcel aParcel) {
        super(1300, aParcel);
    }
    
    @Override
    protected void writeObjectBody(Parcel aParcel, int aFlags) {
        aParcel.writeFloat(mDistance);
        aParcel.writeFloat(mBearing);
        aParcel.writeString(mDistanceString);
        aParcel.writeString(mBearingString);
    }

    @Override
    protected void readObjectBody(Parcel aParcel) {
        mDistance = aParcel.readFloat();
        mBearing = aParcel.readFloat();
        mDistanceString = aParcel.readString();
        mBearingString = aParcel.readString();
    }
}
