/*
 * Country search result that leaves all parcelled data to CSC, tags itself with type 1004, and
 * offers hasStates and a toString built from getName.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

public class Country extends CSC {
    
    public static Parcelable.Creator<Country> CREATOR = new GalCreator<Country>(Country.class);
    
    public Country(final Parcel aParcel) {
        super(aParcel);
    }
    
    public int getType() {
        return 1004;
    }
    
    /**
     * Answers from the inherited isState; no separate list of states is kept here.
     */
    public boolean hasStates() {
        return isState();
    }
    
    /**
     * Both body methods only delegate, so the parcel layout is exactly CSC's.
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
         sb.append("Country").append(" { ");
         sb.append("mCountryName").append(": ").append(getName());
         sb.append(" }");
         return sb.toString();
     }  
    
}
