package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * This class is a representation of a road for road selection information.
 * 
 */
public class RoadSelectionInfo extends GalObject {

    /**
     * Creator object that can create new instances of RoadSelectionInfo from a Parcel.
     */
    public static Parcelable.Creator<RoadSelectionInfo> CREATOR = new GalCreator<RoadSelectionInfo>(
                                                                    RoadSelectionInfo.class);

    /** Parameters */
    private long                                        mLinkId;
    private String                                      mRoadName;
    private int                                         mRoadType;

    /**
     * Constructor.
     * 
     * @param aParcel Parcel from which road info will be created.
     */
    public RoadSelectionInfo(Parcel aParcel) {
        // Uses the same type id as the copy constructor. Keep the two in step so both kinds of
        // object are identified alike.
        super(6009, aParcel);
    }

    /**
     * Copy Constructor
     * 
     * @param aRoadInfo Road info object to copy.
     */
    public RoadSelectionInfo(RoadSelectionInfo aRoadInfo) {
        super(6009);

        // The name String is shared, not duplicated. Strings are immutable, so the copy still
        // cannot be changed through the original.
        mLinkId = aRoadInfo.mLinkId;
        mRoadName = aRoadInfo.mRoadName;
        mRoadType = aRoadInfo.mRoadType;
    }

    /*
     * Read object params from Parcel
     * 
     * @param aParcel Parcel to read
     */
    @Override
    protected void readObjectBody(Parcel aParcel) {
        // Read order (long, String, int) must match writeObjectBody exactly. Otherwise every later
        // field is read from the wrong bytes.
        mLinkId = aParcel.readLong();
        mRoadName = aParcel.readString();
        mRoadType = aParcel.readInt();
    }

    /*
     * Write object params to Parcel
     * 
     * @param out Parcel to write:
     * 
     * @param aFlags Flags to set
     */
    @Override
    protected void writeObjectBody(Parcel out, int flags) {
        // Keep this order in step with readObjectBody.
        out.writeLong(mLinkId);
        out.writeString(mRoadName);
        out.writeInt(mRoadType);
    }

    /**
     * Accessor method
     * @return Link Id of road
     */
    public long getLinkId() {
        return mLinkId;
    }

    /**
     * Accessor method
     * @return Road name of road
     */
    public String getRoadName() {
        return mRoadName;
    }

    /**
     * Accessor method
     * @return Road type of road.
     */
    public int getRoadType() {
        return mRoadType;
    }


}
