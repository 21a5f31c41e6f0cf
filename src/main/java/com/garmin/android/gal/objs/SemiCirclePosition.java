package com.garmin.android.gal.objs;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.internal.GalCreator;

/**
 * SemiCirclePosition - The latitude and longitude of a location in Semicircles.
 * 
 * @remarks Latitude values greater than 0 are in the northern hemisphere while latitudes less than 0 are in the
 *          southern hemisphere. <br/>
 *          <br/>
 *          Longitude values greater than 0 are in the eastern hemisphere while longitudes less than 0 are in the western
 *          hemisphere.
 * 
 */
public class SemiCirclePosition extends GalObject {


    /**
     * Creator object that can create new objects from Parcel
     */
    public static Parcelable.Creator<SemiCirclePosition> CREATOR = new GalCreator<SemiCirclePosition>(
                                                                    SemiCirclePosition.class);

    /** Parameters */
    private int                                          mLat;
    private int                                          mLon;

    /**
     * Constructor.
     */
    public SemiCirclePosition() {
        // The default position is 0,0 in semicircles.
        super(100);

        mLat = 0;
        mLon = 0;
    }

    /**
     * Constructor.
     * 
     * @param aParcel The parcel from which data is read.
     */
    public SemiCirclePosition(Parcel aParcel) {
        // All constructors use type id 100.
        super(100, aParcel);
    }

    /**
     * Constructor.
     * 
     * @param aLocation : location whose decimal latitude and longitude are converted.
     */
    public SemiCirclePosition(Location aLocation) {
        // aLocation must not be null. Its degree values go through the double overload and are
        // converted.
        this(aLocation.getLatitude(), aLocation.getLongitude());
    }

    /**
     * Constructor.
     * 
     * @param aLat : integer value in semicircles.
     * @param aLon : integer value in semicircles.
     */
    public SemiCirclePosition(int aLat, int aLon) {
        // The int overload takes raw semicircles. The double overload takes degrees. (45, 10) as
        // ints stores 45 and 10 semicircles, not 45°N 10°E.
        super(100);

        mLat = aLat;
        mLon = aLon;
    }

    /**
     * Constructor.
     * 
     * @param aLat : decimal latitude of this position
     * @param aLon : decimal longitude of this position
     */
    public SemiCirclePosition(double aLat, double aLon) {
        super(100);

        // Each call converts degrees to semicircles through SemicircleMath.
        mLat = SemicircleMath.decmalToSemicircle(aLat);
        mLon = SemicircleMath.decmalToSemicircle(aLon);
    }

    /**
     * Gets the latitude of this position.
     * 
     * @return the integer displayed in semicircles.
     */
    public int getLatitude() {
        return mLat;
    }

    /**
     * Sets the latitude of this position.
     * 
     * @param aLat the integer latitude, in semicircles to set.
     */
    public void setLatitude(int aLat) {
        mLat = aLat;
    }

    /**
     * Gets the longitude of this position.
     * 
     * @return the integer value stored in semicircles.
     */
    public int getLongitude() {
        return mLon;
    }

    /**
     * Sets the longitude of this position.
     * 
     * @param aLon the integer longitude stored in semicircles.
     */
    public void setLongitude(int aLon) {
        mLon = aLon;
    }

    /*
     * Read object params from Parcel
     * 
     * @param aParcel Parcel to read
     */
    @Override
    protected void readObjectBody(Parcel aParcel) {
        // Latitude then longitude, both raw ints, matching writeObjectBody.
        mLat = aParcel.readInt();
        mLon = aParcel.readInt();
    }

    /*
     * Write object params to Parcel
     * 
     * @param aParcel Parcel to write
     * 
     * @param aFlags Flags to set
     */
    @Override
    protected void writeObjectBody(Parcel aParcel, int aFlags) {
        // Keep in step with readObjectBody.
        aParcel.writeInt(mLat);
        aParcel.writeInt(mLon);
    }

    /*
     * Get string value for SemiCirclePosition
     * 
     * @return a string representation of this GalObject
     */
    @Override
    public String toString() {
        return "SemiCirclePosition { " + mLat + ", " + mLon + "}";
    }
 
    /**
     * Convenience method for converting to a {@link Location}.
     * @return A {@link Location} instance.
     */
    public Location toLocation() {
    	// Only latitude and longitude are set on the returned Location, converted back to degrees.
    	Location aLocation = new Location("");
    	
    	aLocation.setLatitude(SemicircleMath.semicircleToDecmal(mLat));
    	aLocation.setLongitude(SemicircleMath.semicircleToDecmal(mLon));
    	
    	return aLocation;
    }
}
