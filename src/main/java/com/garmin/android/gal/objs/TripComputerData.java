package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * GalObject that contains the data that should be shown on a Trip Computer screen
 */
public class TripComputerData extends GalObject {

    public static Parcelable.Creator<TripComputerData> CREATOR = new GalCreator<TripComputerData>(TripComputerData.class);

    // /////////////////////////////////////////////////////////////////////////////
    private float mMaxSpeed;

    /**
     * Average speed while moving, in m/s.
     */
    private float mMovingAverage;

    /**
     * Seconds spent moving.
     */
    private long mMovingTime;

    /**
     * Seconds spent stopped.
     */
    private long mStoppedTime;

    /**
     * Average speed over the whole trip, in m/s.
     */
    private float mTotalAverage;

    /**
     * Whole trip duration in seconds.
     */
    private long mTotalTime;

    /**
     * Trip distance in meters.
     */
    private float mTripDistance;

    /**
     * This and the ascent and descent values below are in meters.
     */
    private float mTripAscentTotal;

    private float mTripAscentAverage;

    private float mTripAscentMaximum;

    private float mTripDescentTotal;

    private float mTripDescentAverage;

    private float mTripDescentMaximum;

    /**
     * Elevation extremes in meters.
     */
    private float mTripElevationMaximum;

    private float mTripElevationMinimum;

    // /////////////////////////////////////////////////////////////////////////////
    /**
     * Default Constructor
     */
    public TripComputerData() {
        // All fifteen values start at zero. The arguments are positional, so their order must
        // match the constructor's parameter list.
        this(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    // /////////////////////////////////////////////////////////////////////////////
    /**
     * Constructs a TripComputerData object.
     *
     * @param maxSpeed    The maximum speed for this trip
     * @param movingAvg   The moving average of this trip
     * @param movingTime  The moving time of this trip
     * @param stoppedTime The stopped time of this trip
     * @param totalAvg    The total average of this trip
     * @param totalTime   The total time of this trip
     * @param tripDist    The distance of this trip
     */
    public TripComputerData(float maxSpeed, float movingAvg, long movingTime,
            long stoppedTime, float totalAvg, long totalTime, float tripDist,
            float tripAscentTotal, float tripAscentAverage, float tripAscentMaximum,
            float tripDescentTotal, float tripDescentAverage, float tripDescentMaximum,
            float tripElevationMaximum, float tripElevationMinimum) {
        // Same type code as the Parcel constructor.
        super(5000);
        mMaxSpeed = maxSpeed;
        mMovingAverage = movingAvg;
        mMovingTime = movingTime;
        mStoppedTime = stoppedTime;
        mTotalAverage = totalAvg;
        mTotalTime = totalTime;
        mTripDistance = tripDist;

        // Ascent, descent and elevation arguments are in meters, per the getters.
        mTripAscentTotal = tripAscentTotal;
        mTripAscentAverage = tripAscentAverage;
        mTripAscentMaximum = tripAscentMaximum;
        mTripDescentTotal = tripDescentTotal;
        mTripDescentAverage = tripDescentAverage;
        mTripDescentMaximum = tripDescentMaximum;

        mTripElevationMaximum = tripElevationMaximum;
        mTripElevationMinimum = tripElevationMinimum;
    }

    // /////////////////////////////////////////////////////////////////////////////
    /**
     * Constructs a TripComputerData object based on the data in the specified parcel
     *
     * @param in The data for this object
     */
    public TripComputerData(Parcel in) {
        super(5000, in);
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the maximum speed for this trip
     *
     * @return float The maximum speed (in m/s)
     */
    public float getMaxSpeed() {
        return mMaxSpeed;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the moving average for this trip
     *
     * @return float The moving average (in m/s)
     */
    public float getMovingAverage() {
        return mMovingAverage;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the duration (in seconds) of moving during this trip
     *
     * @return The time (in seconds)
     */
    public long getMovingDurationInSeconds() {
        return mMovingTime;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the duration (in seconds) of being stopped during this trip
     *
     * @return The time(in seconds)
     */
    public long getStoppedDurationInSeconds() {
        return mStoppedTime;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the total average for this trip
     *
     * @return float The total average (in m/s)
     */
    public float getTotalAverage() {
        return mTotalAverage;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the total time seconds for this trip
     *
     * @return long The total time (in seconds)
     */
    public long getTotalDurationInSeconds() {
        return mTotalTime;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the distance (meters) for this trip
     *
     * @return float The trip distance (in meters)
     */
    public float getTripDistance() {
        return mTripDistance;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the total trip ascent
     *
     * @return float The total trip ascent in meters
     */
    public float getTripAscentTotal() {
        return mTripAscentTotal;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the average trip ascent
     *
     * @return float The average trip ascent in meters
     */
    public float getTripAscentAverage() {
        return mTripAscentAverage;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the maximum trip ascent
     *
     * @return float The maximum trip ascent in meters
     */
    public float getTripAscentMaximum() {
        return mTripAscentMaximum;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the total trip descent
     *
     * @return float The total trip descent in meters
     */
    public float getTripDescentTotal() {
        return mTripDescentTotal;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the average trip descent
     *
     * @return float The average trip descent in meters
     */
    public float getTripDescentAverage() {
        return mTripDescentAverage;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the maximum trip descent
     *
     * @return float The maximum trip descent in meters
     */
    public float getTripDescentMaximum() {
        return mTripDescentMaximum;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the maximum trip elevation
     *
     * @return float The maximum trip elevation in meters
     */
    public float getTripElevationMaximum() {
        return mTripElevationMaximum;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the minimum trip elevation
     *
     * @return float The minimum trip elevation in meters
     */
    public float getTripElevationMinimum() {
        return mTripElevationMinimum;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Reads data from a parcel into this object (the base class's data is already read by the base class)
     *
     * @param in The Parcel to that contains the data to read into this object
     */
    @Override
    protected void readObjectBody(Parcel in) {
        // Order and widths must mirror writeObjectBody: three longs interleaved with twelve
        // floats. With 4 byte floats and 8 byte longs the body is 12 × 4 + 3 × 8 = 72 bytes.
        // Reading a long where a float was written misaligns every field after it.
        mMaxSpeed = in.readFloat();
        mMovingAverage = in.readFloat();
        mMovingTime = in.readLong();
        mStoppedTime = in.readLong();
        mTotalAverage = in.readFloat();
        mTotalTime = in.readLong();
        mTripDistance = in.readFloat();

        mTripAscentTotal = in.readFloat();
        mTripAscentAverage = in.readFloat();
        mTripAscentMaximum = in.readFloat();
        mTripDescentTotal = in.readFloat();
        mTripDescentAverage = in.readFloat();
        mTripDescentMaximum = in.readFloat();

        mTripElevationMaximum = in.readFloat();
        mTripElevationMinimum = in.readFloat();
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Writes data from this object into a parcel (the base class's data is already written by the base class
     *
     * @param out The parcel to write the data to
     */
    @Override
    protected void writeObjectBody(Parcel out, int flags) {
        // Any field added here must take the same position and type in readObjectBody.
        out.writeFloat(mMaxSpeed);
        out.writeFloat(mMovingAverage);
        out.writeLong(mMovingTime);
        out.writeLong(mStoppedTime);
        out.writeFloat(mTotalAverage);
        out.writeLong(mTotalTime);
        out.writeFloat(mTripDistance);

        out.writeFloat(mTripAscentTotal);
        out.writeFloat(mTripAscentAverage);
        out.writeFloat(mTripAscentMaximum);
        out.writeFloat(mTripDescentTotal);
        out.writeFloat(mTripDescentAverage);
        out.writeFloat(mTripDescentMaximum);

        out.writeFloat(mTripElevationMaximum);
        out.writeFloat(mTripElevationMinimum);
    }

    @Override
    public String toString() {
        // Values only, with no names, in constructor order. The default object prints as:
        // TripComputerData { 0.0, 0.0, 0, 0, 0.0, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,0.0,0.0}
        StringBuilder sb = new StringBuilder();
        sb.append("TripComputerData");
        sb.append(" { ");
        sb.append(mMaxSpeed);
        sb.append(", ");
        sb.append(mMovingAverage);
        sb.append(", ");
        sb.append(mMovingTime);
        sb.append(", ");
        sb.append(mStoppedTime);
        sb.append(", ");
        sb.append(mTotalAverage);
        sb.append(", ");
        sb.append(mTotalTime);
        sb.append(", ");
        sb.append(mTripDistance);
        sb.append(", ");

        sb.append(mTripAscentTotal);
        sb.append(", ");
        sb.append(mTripAscentAverage);
        sb.append(", ");
        sb.append(mTripAscentMaximum);
        sb.append(", ");
        sb.append(mTripDescentTotal);
        sb.append(", ");
        sb.append(mTripDescentAverage);
        sb.append(", ");
        sb.append(mTripDescentMaximum);
        sb.append(",");
        sb.append(mTripElevationMaximum);
        sb.append(",");
        sb.append(mTripElevationMinimum);
        sb.append("}");

        return sb.toString();
    }
}
