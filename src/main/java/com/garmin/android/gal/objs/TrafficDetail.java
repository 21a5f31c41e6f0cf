package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * GalObject for detailed information on a traffic feature
 *
 */
public class TrafficDetail extends GalObject {
    /**
     * Event ID value that marks the absence of an event. When mEventID holds it, getID falls back
     * to the road ID and isOnRoadDetail returns true.
     */
    private static final int EVENT_ID_INVALID = 0xFFFF;

    public static Parcelable.Creator<TrafficDetail> CREATOR = new GalCreator<TrafficDetail>(TrafficDetail.class);

    /** Short description of the traffic event */
    private String mTrafficLabel;

    /** Locations involved in the traffic event */
    private String mLocationLabel;

    /** Details concerning the locations involved */
    private String mDetailsLocation;

    /** Description of the traffic event */
    private String mDetailsDescription;

    /** Estimated delay in seconds */
    private int mDelay;

    /** Length of the traffic feature in meters */
    private int mLength;

    /** The ID of the traffic event */
    private int mEventID;

    /** The ID of the road affected by the traffic event */
    private int mRoadID;

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Constructs a TrafficDetail object.
     *
     * @param in The parcel that contains the data for the traffic detail
     */
    public TrafficDetail(Parcel in) {
        super(2001, in);
    }

    // ///////////////////////////////////////////////////////////////////////
    /*
     * Reads the object from the specified parcel.
     */
    @Override
    protected void readObjectBody(Parcel in) {
        // Parcel fields carry no tags, so this order must match writeObjectBody exactly: four
        // strings, then delay, length, event ID and road ID.
        mTrafficLabel = in.readString();
        mLocationLabel = in.readString();
        mDetailsLocation = in.readString();
        mDetailsDescription = in.readString();
        mDelay = in.readInt();
        mLength = in.readInt();
        mEventID = in.readInt();
        mRoadID = in.readInt();
    }

    // ///////////////////////////////////////////////////////////////////////
    /*
     * Writes the object to the specified parcel.
     */
    @Override
    protected void writeObjectBody(Parcel out, int flags) {
        // Mirror of readObjectBody. Changing the order here without changing it there shifts every
        // later field.
        out.writeString(mTrafficLabel);
        out.writeString(mLocationLabel);
        out.writeString(mDetailsLocation);
        out.writeString(mDetailsDescription);
        out.writeInt(mDelay);
        out.writeInt(mLength);
        out.writeInt(mEventID);
        out.writeInt(mRoadID);
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Returns the traffic label
     *
     * @return String traffic label
     */
    public String getTrafficLabel() {
        return mTrafficLabel;
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Returns the location label
     *
     * @return String location label
     */
    public String getLocationLabel() {
        return mLocationLabel;
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Returns the location details
     *
     * @return String location details
     */
    public String getDetailsLocation() {
        return mDetailsLocation;
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Returns the description details
     *
     * @return String description details
     */
    public String getDetailsDescription() {
        return mDetailsDescription;
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Returns the delay in seconds
     *
     * @return int delay in seconds
     */
    public int getDelay() {
        return mDelay;
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Returns the length of the traffic feature (in meters)
     *
     * @return int length in meters
     */
    public int getLength() {
        return mLength;
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Returns the ID
     *
     * @return int ID
     */
    public int getID() {
        // Prefers the event ID and uses the road ID only for the marker value. For example, event
        // 7 with road 42 gives 7, and event 0xFFFF with road 42 gives 42.
        return (mEventID != EVENT_ID_INVALID) ? mEventID : mRoadID;
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Returns the ID of the road
     *
     * @return int ID
     */
    public int getRoadID() {
        return mRoadID;
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Returns the ID of the traffic event
     *
     * @return int The ID
     */
    public int getEventID() {
        return mEventID;
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * Returns whether the selected object is an on road detail feature or not
     *
     * @return true if it is an on road detail feature, false otherwise
     */
    public boolean isOnRoadDetail() {
        // True exactly when getID returns the road ID rather than the event ID.
        return mEventID == EVENT_ID_INVALID;
    }

}
