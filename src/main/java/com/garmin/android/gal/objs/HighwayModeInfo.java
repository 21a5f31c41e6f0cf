package com.garmin.android.gal.objs;

import android.os.Parcel;

/**
 * Not Parcelable itself; the caller must position the parcel at these five values in this order.
 */
public class HighwayModeInfo {
    
    private String mBranch;
    private String mDist;
    private int mIconNum;
    private String mIconText;
    private boolean mIsGuidancePoint;

    public HighwayModeInfo(Parcel source){
        mBranch = source.readString();
        mDist = source.readString();
        mIconNum = source.readInt();
        mIconText = source.readString();
        // True only for exactly 1; any other value, including 2, gives false.
        mIsGuidancePoint = (source.readInt() == 1);
    }

    /**
     * Gets the branch name
     * @return branch name.
     */
    public String getBranch(){
        return mBranch;
    }

    /**
     * Gets the distance.
     * @return distance.
     */
    public String getDist(){
        return mDist;
    }

    /**
     * Gets the icon index
     * @return icon index.
     */
    public int getIconNum(){
        return mIconNum;
    }

    /**
     * Gets the icon's alternate text.
     * @return icon alternate text.
     */
    public String getIconText(){
        return mIconText;
    }

    /**
     * Gets the is guidance point flag
     * @return is guidance point flag.
     */
    public boolean isGuidancePoint(){
        return mIsGuidancePoint;
    }
    
}
