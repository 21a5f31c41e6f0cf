package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * Implements the track point object which is used to pass plot point data to native.
 */
public class PlotPoint extends GalObject {

    /**
     * Creator for Parcel serialization.
     */
    public static Parcelable.Creator<PlotPoint> CREATOR =
        new GalCreator<PlotPoint>(PlotPoint.class);

    /**
     * Constructor for Parcel deserialization.
     *
     * @param _in The Parcel that contains a previously serialized PlotPoint object.
     */
    public PlotPoint(Parcel _in) {
        // The type code 51004 must match the default constructor so both creation paths tag the
        // object alike.
        super(51004, _in);
    }

    /**
     * Constructor.
     *
     * Default constructor creating an empty plot point.
     */
     public PlotPoint() {
      // All fields start at zero until the setters or readObjectBody assign them.
      super(51004);
    }

     /**
      * Constructor.
      *
      * @param galType GAL type of the object
      * @param _in Parcel to read the plot point object from
      */
    public PlotPoint( int galType, Parcel _in ) {
      // This lets a caller supply a different GAL type while keeping the same body layout as this
      // class.
      super( galType, _in );
    }

    /**
     * Constructor.
     *
     * @param time Time of the point.
     * @param distance Accumulated distance to current point.
     * @param elev Elevation.
     * @param pressure Pressure.
     * @param lat Latitude.
     * @param lon Longitude.
     */
    public PlotPoint(long time, double distance, double elev, double pressure, int lat, int lon) {
        // this() sets the type code 51004 before the fields are assigned.
        this();
        mTime = time;
        mDistance = distance;
        mElevation = elev;
        mPressure = pressure;
        mLatitude = lat;
        mLongitude = lon;
    }

    /**
     * For internal use: Prepares data for Parcel serialization.
     * Must exactly match the layout expected by readObjectBody.
     * @param out The Parcel to which the object should be written.
     * @param flags Additional flags for object packaging - see Parcelable documentation.
     */
    @Override
    protected void writeObjectBody(Parcel out, int flags) {
        // The layout is a long, three doubles and then two ints, 44 bytes in all. readObjectBody
        // must read in this order and with these widths.
        out.writeLong(mTime);
        out.writeDouble(mDistance);
        out.writeDouble(mElevation);
        out.writeDouble(mPressure);
        out.writeInt(mLatitude);
        out.writeInt(mLongitude);
    }

    /**
     * For internal use: Extracts data for internal object representation during Parcel deserialization.
     * Must exactly match the layout written by writeObjectBody.
     * @param in The Parcel from which to read the object.
     */
    @Override
    protected void readObjectBody(Parcel in) {
        // This mirrors writeObjectBody exactly. Reading latitude as a double, for example, would
        // misalign every later field.
        mTime = in.readLong();
        mDistance = in.readDouble();
        mElevation = in.readDouble();
        mPressure = in.readDouble();
        mLatitude = in.readInt();
        mLongitude = in.readInt();
    }

    /**
     * Gets the time of the track point.
     *
     * @return The time of the track point.
     */
    public long getTime() {
        return mTime;
    }

    /**
     * Gets the distance of the track point.
     *
     * @return The distance of the track point.
     */
    public double getDistance() {
        return mDistance;
    }

    /**
     * Gets the elevation of the track point.
     *
     * @return The elevation of the track point.
     */
    public double getElevation() {
        return mElevation;
    }

    /**
     * Gets the pressure of the track point.
     *
     * @return The pressure of the track point.
     */
    public double getPressure() {
        return mPressure;
    }

    /**
     * Gets the latitude of the track point.
     *
     * @return The latitude of the track point.
     */
    public int getLatitude() {
        return mLatitude;
    }

    /**
     * Gets the longitude of the track point.
     *
     * @return The longitude of the track point.
     */
    public int getLongitude() {
        return mLongitude;
    }

    /**
     * Sets the time of the track point.
     *
     * @param time The time of the track point.
     */
    public void setTime(long time) {
        this.mTime = time;
    }

    /**
     * Sets the distance of the track point.
     *
     * @param distance The distance of the track point.
     */
    public void setDistance(double distance) {
        this.mDistance = distance;
    }

    /**
     * Sets the elevation of the track point.
     *
     * @param elev The elevation of the track point.
     */
    public void setElevation(double elev) {
        this.mElevation = elev;
    }

    /**
     * Sets the pressure of the track point.
     *
     * @param pressure The pressure of the track point.
     */
    public void setPressure(double pressure) {
        this.mPressure = pressure;
    }

    /**
     * Sets the latitude of the track point.
     *
     * @param lat The latitude of the track point.
     */
    public void setLatitude(int lat) {
        this.mLatitude = lat;
    }

    /**
     * Sets the longitude of the track point.
     *
     * @param lon The longitude of the track point.
     */
    public void setLongitude(int lon) {
        this.mLongitude = lon;
    }


    /**
     * Latitude and longitude are ints, while distance, elevation and pressure are doubles.
     * Changing a type changes the parcel layout on both sides.
     */
    private long mTime;
    private double mDistance;
    private double mElevation;
    private double mPressure;
    private int mLatitude;
    private int mLongitude;
}
