package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * LaneInfo represents the data used for the Lane Guidance
 * 
 * mLaneActive the flag of route leg
 * mRightToLeft the view direction
 * mNumLanes the number of lanes on the road
 * mLaneData the configuration of the lanes
 */
public class LaneGuidanceInfo extends GalObject 
{
    /**
     * The Creator used to reconstruct a LaneGuidanceInfo instance
     */
    public static Parcelable.Creator<LaneGuidanceInfo> CREATOR = new GalCreator<LaneGuidanceInfo> (LaneGuidanceInfo.class);
    
    /**
     * Indicates whether the route is active
     */
    private boolean mLaneActive;
    
    /**
     * Indicates whether the viewing direction is from right to Left (true) or left to right (false)
     */
    private boolean mRightToLeft;
    
    /**
     * The number of lanes on the road
     */
    private int mNumLanes;
    
    /**
     * The configuration of the lanes (Recommended traveling major direction in each lane)
     */
    private List<LaneGuidanceData> mLaneData;
    
    /**
     * Indicates whether the turn need lane guidance or not
     */
    private boolean mIsGuidancePoint;

    /**
     * Parcelable constructor
     * 
     * @param in Parcel from which data is read.
     */
    public LaneGuidanceInfo(Parcel in) 
    {
    	// The field constructor passes the same value, so both ways of building the object agree.
    	super(6006, in);
    }
    
    /**
     * Initialize all data
     * 
     * @param laneActive	The flag of route leg
     * @param rightToLeft	The view direction
     * @param numLanes		The number of lanes on the road
     * @param laneData		The configuration of the lanes
     * @param isGuidancePoint	Indicates whether the turn need lane guidance or not
     */
    public LaneGuidanceInfo(boolean laneActive, boolean rightToLeft, 
    						int numLanes, List<LaneGuidanceData> laneData, 
    						boolean isGuidancePoint) 
    {
        super(6006);
        mLaneActive = laneActive;
        mRightToLeft = rightToLeft;
        mNumLanes = numLanes;
        // The caller's list is stored as is, not copied, so later changes to it show through
        // getLanesData.
        mLaneData = laneData;
        mIsGuidancePoint = isGuidancePoint;
    }

    @Override
    protected void readObjectBody(Parcel in) {
        // Fields are read in exactly the order writeObjectBody writes them, so any change must be
        // made on both sides. Booleans travel as 1 or 0, and any positive int reads as true.
        mLaneActive = in.readInt() > 0;
        mRightToLeft = in.readInt() > 0;
        mNumLanes = in.readInt();
        
        int laneDataSize = in.readInt();
        
        // The list is created only for a positive count. A null or empty list on the writing side
        // therefore reads back as null here, not as an empty list.
        if (laneDataSize > 0) {
            mLaneData = new ArrayList<LaneGuidanceData>();
        }
        
        for (int i = 0; i < laneDataSize; ++i) {
            mLaneData.add(LaneGuidanceData.CREATOR.createFromParcel(in));
        }
        
        mIsGuidancePoint = in.readInt() > 0;
    }

    @Override
    protected void writeObjectBody(Parcel out, int flags) {
        out.writeInt(mLaneActive ? 1 : 0);
        out.writeInt(mRightToLeft ? 1 : 0);
        // mNumLanes is sent as given and is not checked against the size of mLaneData.
        out.writeInt(mNumLanes);
        
        // A null list is written as count 0, which the reader turns back into null.
        int laneDataSize = 0;
        if (mLaneData != null) {
            laneDataSize = mLaneData.size();
        }
        out.writeInt(laneDataSize);
        
        for (int i = 0; i < laneDataSize; ++i) {
            mLaneData.get(i).writeToParcel(out, flags);
        }
        
        out.writeInt(mIsGuidancePoint ? 1 : 0);
    }
    
    /**
     * 
     * @return	The flag of route leg
     */
    public boolean isLaneActive() {
        return mLaneActive;
    }

    /**
     * 
     * @return	The view direction
     */
    public boolean isRightToLeft() {
        return mRightToLeft;
    }

    /**
     * 
     * @return	The number of lanes on the road
     */
    public int getNumberLanes() {
        return mNumLanes;
    }

    /**
     * 
     * @return	The configuration of the lanes
     */
    public List<LaneGuidanceData> getLanesData() {
        // Returns the stored list itself, which may be null after reading from a Parcel.
        return mLaneData;
    }

    /**
     * 
     * @return	Indicates whether the turn need lane guidance or not
     */
    public boolean isGuidancePoint() {
        return mIsGuidancePoint;
    }
}
