package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * A guidance point of the track being navigated: a turn, an end point, or a hill or valley.
 */
public class TrackNavPoint extends GalObject {

    public static final int TYPE = 51012;

    public static Parcelable.Creator<TrackNavPoint> CREATOR = new GalCreator<TrackNavPoint>(TrackNavPoint.class);

    /** 1 turn, 2 end point, 3 hill or valley. */
    private int mMode;

    /** Turn angle in degrees, for a turn. */
    private float mAngle;

    /** 0 start, else end, for an end point. */
    private int mEndPointType;

    /** 0 hill, else valley, for a hill or valley. */
    private int mPointType;

    private float mElevation;

    /** Distance from the previous point, in metres. */
    private float mDist;

    /** Null until a label is set. */
    private String mLabel;

    private SemiCirclePosition mPosition;

    public TrackNavPoint(int mode, float angle, int endPointType, int pointType, float elevation, float dist,
            SemiCirclePosition position) {
        super(TYPE);
        mMode = mode;
        mAngle = angle;
        mEndPointType = endPointType;
        mPointType = pointType;
        mElevation = elevation;
        mDist = dist;
        mPosition = position;
    }

    public TrackNavPoint(Parcel in) {
        super(TYPE, in);
    }

    public int getMode() {
        return mMode;
    }

    public float getAngle() {
        return mAngle;
    }

    public int getEndPointType() {
        return mEndPointType;
    }

    public int getPointType() {
        return mPointType;
    }

    public float getElevation() {
        return mElevation;
    }

    public float getDist() {
        return mDist;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public SemiCirclePosition getPosition() {
        return mPosition;
    }

    /**
     * The position must be set; it is written without a null check.
     */
    @Override
    protected void writeObjectBody(Parcel dest, int flags) {
        dest.writeInt(mMode);
        dest.writeFloat(mAngle);
        dest.writeInt(mEndPointType);
        dest.writeInt(mPointType);
        dest.writeFloat(mElevation);
        dest.writeFloat(mDist);
        dest.writeString(mLabel);
        mPosition.writeObjectBody(dest, flags);
    }

    @Override
    protected void readObjectBody(Parcel in) {
        mMode = in.readInt();
        mAngle = in.readFloat();
        mEndPointType = in.readInt();
        mPointType = in.readInt();
        mElevation = in.readFloat();
        mDist = in.readFloat();
        mLabel = in.readString();
        mPosition = new SemiCirclePosition();
        mPosition.readObjectBody(in);
    }
}
