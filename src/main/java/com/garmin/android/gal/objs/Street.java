package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * A street found by a street search; it keeps SearchResult's parcel format and differs only in its type id.
 */
public class Street extends SearchResult {

    public static final int TYPE = 1010;

    /**
     * Attribute key of the street's full label (the name with its place, for example); absent means the name.
     */
    public static final String STREET_LABEL = "street_label";

    public static Parcelable.Creator<Street> CREATOR = new GalCreator<Street>(Street.class);

    public Street() {
        super();
    }

    public Street(Parcel aParcel) {
        super(aParcel);
    }

    /**
     * @return the full label, or the name when the street has none.
     */
    public String getLabel() {
        return getAttributes().getString(STREET_LABEL, getName());
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
