/*
 * A place is a name, a latitude and longitude that each carry a set flag, and a bundle of
 * attributes, passed between components as a Parcelable. The static helpers store places under
 * EXTRA_PLACE or EXTRA_PLACE_ARRAY and set Place's class loader on the bundle before reading.
 * writeToParcel and readObjectBody must keep the same field order. The reader turns a null name or
 * null attributes into empty values, so getName and getAttributes do not return null. The
 * semicircle setters convert to degrees and then go through setLat and setLon, so the set flags
 * are raised.
 */
package com.garmin.android.framework.util.location;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.framework.util.math.SemicircleMath;

/**
 * A named position with typed attributes (see the *Attribute helpers), handed between screens in intents and
 * bundles.
 */
public class Place implements Parcelable {

    /** The extra that holds one place. */
    public static final String EXTRA_PLACE = "com.garmin.android.location.Place";
    /** The extra that holds an array of places. */
    public static final String EXTRA_PLACE_ARRAY = "com.garmin.android.location.Place[]";

    /**
     * Unparcelling builds an empty place and fills it through readObjectBody, so that method
     * decides the read order.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        public Place createFromParcel(Parcel in) {
            Place place = new Place();
            place.readObjectBody(in);
            return place;
        }

        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    private String mName = "";
    private double mLat;
    private double mLon;
    /**
     * The coordinates default to 0.0, so these flags are the only way to tell an unset coordinate
     * from one set to zero.
     */
    private boolean mHasLat;
    private boolean mHasLon;
    private Bundle mAttributes = new Bundle();

    public Place() {
    }

    public static Place getFromIntent(Intent intent) {
        return intent != null ? getFromBundle(intent.getExtras()) : null;
    }

    public static Place getFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Without Place's class loader, the bundle may be unable to find the Place class when it
        // unparcels the extra.
        bundle.setClassLoader(Place.class.getClassLoader());
        return bundle.getParcelable(EXTRA_PLACE);
    }

    public static boolean hasPlaceAttached(Intent intent) {
        return getFromIntent(intent) != null;
    }

    public static Place[] getPlacesFromIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            return null;
        }
        extras.setClassLoader(Place.class.getClassLoader());
        Parcelable[] parcels = extras.getParcelableArray(EXTRA_PLACE_ARRAY);
        if (parcels == null) {
            return null;
        }
        // A Parcelable[] cannot be cast to Place[], so the elements are copied into a new Place[]
        // array. arraycopy throws ArrayStoreException if any element is not a Place.
        Place[] places = new Place[parcels.length];
        System.arraycopy(parcels, 0, places, 0, parcels.length);
        return places;
    }

    public static void attachToIntent(Intent intent, Place[] places) {
        intent.putExtra(EXTRA_PLACE_ARRAY, places);
    }

    public void attachToIntent(Intent intent) {
        intent.putExtra(EXTRA_PLACE, this);
    }

    public void attachToBundle(Bundle bundle) {
        bundle.putParcelable(EXTRA_PLACE, this);
    }

    /**
     * Takes the name, position and a copy of the attributes of another place.
     */
    public void copy(Place place) {
        mName = place.mName;
        mLat = place.mLat;
        mLon = place.mLon;
        mHasLat = place.mHasLat;
        mHasLon = place.mHasLon;
        // The attributes go into a new Bundle, so adding or removing keys on one place leaves the
        // other place's keys unchanged.
        mAttributes = new Bundle(place.mAttributes);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        // A null name is stored as "", which keeps getName from returning null.
        mName = name != null ? name : "";
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public void setLat(double lat) {
        mLat = lat;
        mHasLat = true;
    }

    public void setLon(double lon) {
        mLon = lon;
        mHasLon = true;
    }

    /** Sets the latitude in semicircles. */
    public void setLatitude(int lat) {
        // The semicircle value becomes degrees, with 2^31 semicircles making 180 degrees; for
        // example, 1073741824 (2^30) becomes 90.0.
        setLat(SemicircleMath.semicircleToDecmal(lat));
    }

    /** Sets the longitude in semicircles. */
    public void setLongitude(int lon) {
        setLon(SemicircleMath.semicircleToDecmal(lon));
    }

    public void setPosition(double lat, double lon) {
        setLat(lat);
        setLon(lon);
    }

    public void setSemicirclePosition(int lat, int lon) {
        setLatitude(lat);
        setLongitude(lon);
    }

    public boolean hasLatitude() {
        return mHasLat;
    }

    public boolean hasLongitude() {
        return mHasLon;
    }

    public Location toLocation() {
        // The coordinates are copied whether or not they were set, so an unset one arrives as 0.0.
        // The set flags are not passed to the Location.
        Location location = new Location("place");
        location.setLatitude(mLat);
        location.setLongitude(mLon);
        return location;
    }

    /** The place's attributes: the live bundle, never null. */
    public Bundle getAttributes() {
        return mAttributes;
    }

    public void setAttributes(Bundle attributes) {
        // A non-null bundle is kept as given rather than copied, so the caller and this place
        // share it; null becomes a new empty bundle.
        mAttributes = attributes != null ? attributes : new Bundle();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mName);
        out.writeDouble(mLat);
        out.writeDouble(mLon);
        // The flags are written as ints, 1 or 0, and readObjectBody turns any non-zero int back
        // into true.
        out.writeInt(mHasLat ? 1 : 0);
        out.writeInt(mHasLon ? 1 : 0);
        out.writeBundle(mAttributes);
    }

    protected void readObjectBody(Parcel in) {
        mName = in.readString();
        mLat = in.readDouble();
        mLon = in.readDouble();
        mHasLat = in.readInt() != 0;
        mHasLon = in.readInt() != 0;
        // Reading with Place's class loader lets attribute values of app-defined Parcelable types
        // be rebuilt.
        mAttributes = in.readBundle(Place.class.getClassLoader());
        // readString can return null, and readBundle can too, so both are reset to empty values to
        // keep the never-null rule.
        if (mName == null) {
            mName = "";
        }
        if (mAttributes == null) {
            mAttributes = new Bundle();
        }
    }
}
