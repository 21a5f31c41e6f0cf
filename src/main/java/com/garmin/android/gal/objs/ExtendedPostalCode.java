/*
 * Extended postal code search result with type 1009, whose parcel layout and name come from CSC;
 * toString labels getName as the postal code.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

public class ExtendedPostalCode extends CSC {
    
    public static Parcelable.Creator<ExtendedPostalCode> CREATOR = new GalCreator<ExtendedPostalCode>(ExtendedPostalCode.class);
    
    public ExtendedPostalCode(final Parcel aParcel) {
        super(aParcel);
    }
    
    public int getType() {
        return 1009;
    }
    
    /**
     * Pure delegation: no fields are added, so reading and writing stay symmetric as long as CSC's
     * own pair is.
     */
    @Override
    protected void writeObjectBody(Parcel aParcel, int aFlags) {
        super.writeObjectBody(aParcel, aFlags);
    }

    @Override
    protected void readObjectBody(Parcel aParcel) {
        super.readObjectBody(aParcel);
    }
    
     @Override
     public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("Extended Postal Code").append(" { ");
         sb.append("mPostalCode").append(": ").append(getName());
         sb.append(" }");
         return sb.toString();
     }  
    
}
