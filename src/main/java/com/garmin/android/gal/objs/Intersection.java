package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.framework.util.location.AddressAttribute;
import com.garmin.android.gal.internal.GalCreator;

import java.util.List;

/**
 * The crossing of two streets; the street names are the first two of the place's intersection streets
 * (AddressAttribute). It keeps SearchResult's parcel format and differs only in its type id.
 */
public class Intersection extends SearchResult {

    public static final int TYPE = 1011;

    public static Parcelable.Creator<Intersection> CREATOR = new GalCreator<Intersection>(Intersection.class);

    public Intersection() {
        super();
    }

    public Intersection(Parcel aParcel) {
        super(aParcel);
    }

    public String getStreet1() {
        return getStreet(0);
    }

    public String getStreet2() {
        return getStreet(1);
    }

    /**
     * @return the street name at the index, or "" when there is none.
     */
    private String getStreet(int index) {
        List<String> streets = AddressAttribute.hasIntersectionStreets(this)
                ? AddressAttribute.getIntersectionStreets(this) : null;
        return (streets != null && streets.size() > index) ? streets.get(index) : "";
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
