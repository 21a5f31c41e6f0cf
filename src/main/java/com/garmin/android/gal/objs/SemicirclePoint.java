package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.internal.GalCreator;

/**
 * Point represented in semicircles.
 * 
 */
public class SemicirclePoint extends GalSerializerObject {

    /**
     * Creator object that can create new objects from Parcel
     */
    public static final Parcelable.Creator<SemicirclePoint> CREATOR = new GalCreator<SemicirclePoint>(
                                                                     SemicirclePoint.class);

    /** The latitude in semicircles. */
    protected int                                           mLat;

    /** The longitude in semicircles. */
    protected int                                           mLon;

    /**
     * Constructor.
     */
    public SemicirclePoint() {
        // Latitude and longitude stay 0 semicircles, the int default.
        super(103);
    }

    /**
     * Reserializing constructor. See {@link GalSerializerObject#GalSerializerObject(int, Parcel)}.
     * 
     * @param aParcel The parcel from which the Point is read.
     */
    public SemicirclePoint(Parcel aParcel) {
        // All constructors use type id 103.
        super(103, aParcel);
    }

    /**
     * Constructor.
     * 
     * @param aLat The latitude in semicircles.
     * @param aLon The longitude in semicircles.
     */
    public SemicirclePoint(int aLat, int aLon) {
        // Values are raw semicircles. Use getLatInDegrees and getLonInDegrees for degrees.
        super(103);
        mLat = aLat;
        mLon = aLon;
    }

    /**
     * Gets the latitude in semicircles.
     * 
     * @return the latitude.
     */
    public int getLat() {
        return mLat;
    }

    /**
     * Gets the longitude in semicircles.
     * 
     * @return the longitude.
     */
    public int getLon() {
        return mLon;
    }

    /**
     * Gets the latitude in degrees.
     * 
     * @return the latitude.
     */
    public double getLatInDegrees() {
        // Converted on every call; nothing is cached.
        return SemicircleMath.semicircleToDecmal(mLat);
    }

    /**
     * Gets the longitude in degrees.
     * 
     * @return the longitude.
     */
    public double getLonInDegrees() {
        return SemicircleMath.semicircleToDecmal(mLon);
    }
}
