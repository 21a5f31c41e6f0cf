/*
 * Track holds one track's name, two ids, file name, display flags, color, start time, optional
 * start point and summary figures, and carries them across a Parcel. writeObjectBody and
 * readObjectBody must handle the fields in the same order. The start point is preceded by a byte
 * that marks whether it is present. The parcel constructors hand the parcel to the superclass with
 * a type code, either 51002 or one the caller gives. getTrackColorResource maps a TrackColor to a
 * color resource id for display.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garmin.android.gal.internal.GalCreator;
import com.garmin.android.lib.gal.R;

/**
 * Object that represents a single track.
 * 
 */
public class Track extends GalObject {

    /**
     * The default creator.
     */
    public static Parcelable.Creator<Track> CREATOR = new GalCreator<Track>(Track.class);


    /**
     * Supported track colors.
     * 
     */
    public static enum TrackColor {
        /**
         * Each constant's ordinal is the int written to the parcel and the int the full
         * constructor accepts, so reordering or inserting constants changes what stored values
         * mean; for example 14 is CYAN and 17 is TRANSPARENT.
         */
        BLACK, DK_RED, DK_GREEN, DK_YELLOW, DK_BLUE, DK_MAGENTA, DK_CYAN, LT_GRAY, DK_GRAY, RED, GREEN, YELLOW, BLUE, MAGENTA, CYAN, WHITE, LT_BLUE, TRANSPARENT
    }

    private String            mName;
    private int               mGdbId;
    private int               mUdbId;
    /**
     * A non-empty file name is what makes isArchivedTrack return true; the full constructor never
     * sets it.
     */
    private String            mFilename;
    private boolean           mIsCurrentTrack    = false;
    /**
     * CYAN stays in place when the full constructor is given a color index outside the enum's
     * range.
     */
    private TrackColor        mTrackColor        = TrackColor.CYAN;
    private boolean           mShowOnMap;

    private long              mStartTime;
    /**
     * May be null; the parcel then carries only a zero marker byte for it.
     */
    private SemiCirclePosition mStartPoint;

    private float             mDistance;
    private float             mArea;
    private float             mTotalAscent;
    private float             mTotalDescent;
    private float             mMaxElevation;
    private float             mMinElevation;

    private boolean           mShowElevation;

    /**
     * Constructor that is used to create the Track object from a parcel.
     */
    public Track(Parcel aParcel) {
        super(51002, aParcel);
    }

    /**
     * Lets a caller reuse this parcel layout under a type code other than 51002.
     */
    public Track(int aGalType, Parcel aParcel) {
        super(aGalType, aParcel);
    }

    public Track() {
        super(51002);
    }

    public Track(String name, int gdbId, int udbId, int trackColor, boolean showTrack,
            long startTime, SemiCirclePosition startPoint, float distance, float area,
            float totalAscent, float totalDescent, float maxElevation, float minElevation,
            boolean showElevation) {
        // Chaining to the no-argument constructor fixes the type at 51002 and keeps the file name
        // and current-track flag at their defaults.
        this();

        mName = name;
        mGdbId = gdbId;
        mUdbId = udbId;
        // out of range color values keep the default color
        if ((trackColor >= 0) && (trackColor < TrackColor.values().length)) {
            // Example: 14 selects CYAN and 9 selects RED, while 18 or -1 skip this line and leave
            // CYAN.
            mTrackColor = TrackColor.values()[trackColor];
        }
        mShowOnMap = showTrack;
        mStartTime = startTime;
        mStartPoint = startPoint;
        mDistance = distance;
        mArea = area;
        mTotalAscent = totalAscent;
        mTotalDescent = totalDescent;
        mMaxElevation = maxElevation;
        mMinElevation = minElevation;
        mShowElevation = showElevation;
    }

    @Override
    protected void writeObjectBody(Parcel aParcel, int aFlags) {
        // Fields go out in a fixed order that readObjectBody reads back field for field, so any
        // change here needs the same change there.
        aParcel.writeString(mName);
        aParcel.writeInt(mGdbId);
        aParcel.writeInt(mUdbId);
        aParcel.writeString(mFilename);
        // Booleans are written as a single byte, 1 for true and 0 for false.
        aParcel.writeByte((byte) (mIsCurrentTrack ? 0x01 : 0x00));
        // The color travels as its ordinal, so both ends need the same TrackColor order.
        aParcel.writeInt(mTrackColor.ordinal());
        aParcel.writeByte((byte) (mShowOnMap ? 0x01 : 0x00));
        aParcel.writeFloat(mDistance);
        aParcel.writeFloat(mArea);
        aParcel.writeFloat(mTotalAscent);
        aParcel.writeFloat(mTotalDescent);
        aParcel.writeFloat(mMaxElevation);
        aParcel.writeFloat(mMinElevation);
        aParcel.writeByte((byte) (mShowElevation ? 0x01 : 0x00));
        aParcel.writeLong(mStartTime);
        // The marker byte lets the reader know whether a nested position follows; 0 means null and
        // nothing more is written.
        aParcel.writeByte((byte) ((mStartPoint == null) ? 0x00 : 0x01));
        if (mStartPoint != null) {
            mStartPoint.writeToParcel(aParcel, aFlags);
        }
    }

    @Override
    protected void readObjectBody(Parcel aParcel) {
        mName = aParcel.readString();
        mGdbId = aParcel.readInt();
        mUdbId = aParcel.readInt();
        mFilename = aParcel.readString();
        // Only a byte equal to 1 reads as true; any other value gives false.
        mIsCurrentTrack = (aParcel.readByte() == 0x01);
        // An ordinal outside 0 to 17 makes values() indexing throw ArrayIndexOutOfBoundsException.
        mTrackColor = TrackColor.values()[aParcel.readInt()];
        mShowOnMap = (aParcel.readByte() == 0x01);
        mDistance = aParcel.readFloat();
        mArea = aParcel.readFloat();
        mTotalAscent = aParcel.readFloat();
        mTotalDescent = aParcel.readFloat();
        mMaxElevation = aParcel.readFloat();
        mMinElevation = aParcel.readFloat();
        mShowElevation = (aParcel.readByte() == 0x01);
        mStartTime = aParcel.readLong();
        // When the marker is not 1, no position is read and mStartPoint keeps whatever value it
        // already had.
        if (aParcel.readByte() == 0x01) {
            // The nested position is read through its own creator, which mirrors the writeToParcel
            // call used when writing.
            mStartPoint = SemiCirclePosition.CREATOR.createFromParcel(aParcel);
        }
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getGdbId() {
        return mGdbId;
    }

    public void setGdbId(int gdbId) {
        this.mGdbId = gdbId;
    }

    public int getUdbId() {
        return mUdbId;
    }

    public void setUdbId(int udbId) {
        this.mUdbId = udbId;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        this.mFilename = filename;
    }

    public TrackColor getTrackColor() {
        return mTrackColor;
    }

    public void setTrackColor(TrackColor trackColor) {
        this.mTrackColor = trackColor;
    }

    public boolean isShowOnMap() {
        return mShowOnMap;
    }

    public void setShowOnMap(boolean showOnMap) {
        this.mShowOnMap = showOnMap;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public SemiCirclePosition getStartPoint() {
        return mStartPoint;
    }

    public void setStartPoint(SemiCirclePosition startPoint) {
        this.mStartPoint = startPoint;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float distance) {
        this.mDistance = distance;
    }

    public float getArea() {
        return mArea;
    }

    public void setArea(float area) {
        this.mArea = area;
    }

    public float getTotalAscent() {
        return mTotalAscent;
    }

    public void setTotalAscent(float totalAscent) {
        this.mTotalAscent = totalAscent;
    }

    public float getTotalDescent() {
        return mTotalDescent;
    }

    public void setTotalDescent(float totalDescent) {
        this.mTotalDescent = totalDescent;
    }

    public float getMaxElevation() {
        return mMaxElevation;
    }

    public void setMaxElevation(float maxElevation) {
        this.mMaxElevation = maxElevation;
    }

    public float getMinElevation() {
        return mMinElevation;
    }

    public void setMinElevation(float minElevation) {
        this.mMinElevation = minElevation;
    }

    public boolean isShowElevation() {
        return mShowElevation;
    }

    public void setShowElevation(boolean showElevation) {
        this.mShowElevation = showElevation;
    }

    public boolean isCurrentTrack() {
        return mIsCurrentTrack;
    }

    public void setCurrentTrack(boolean isCurrentTrack) {
        this.mIsCurrentTrack = isCurrentTrack;
    }

    /**
     * TextUtils.isEmpty treats null the same as an empty string, so a track with no file name is
     * not archived.
     */
    public boolean isArchivedTrack() {
        return !TextUtils.isEmpty(mFilename);
    }

    /**
     * Get resource id for the color resource that most closely matches
     * passed in color.
     * 
     * @param color color to use for resource id matching.
     * @return resource id for color or close approximation.
     */
    public static int getTrackColorResource(TrackColor color) {
        // Every current constant has a case here, so the cyan fallback after the switch applies
        // only to a constant added later without a case. A null color throws NullPointerException
        // because the switch needs the enum's ordinal.
        switch (color) {
            case BLACK:
                return R.color.track_color_black;
            case DK_RED:
                return R.color.track_color_dark_red;
            case DK_GREEN:
                return R.color.track_color_dark_green;
            case DK_YELLOW:
                return R.color.track_color_dark_yellow;
            case DK_BLUE:
                return R.color.track_color_dark_blue;
            case DK_MAGENTA:
                return R.color.track_color_dark_magenta;
            case DK_CYAN:
                return R.color.track_color_dark_cyan;
            case LT_GRAY:
                return R.color.track_color_light_gray;
            case DK_GRAY:
                return R.color.track_color_dark_gray;
            case RED:
                return R.color.track_color_red;
            case GREEN:
                return R.color.track_color_green;
            case YELLOW:
                return R.color.track_color_yellow;
            case BLUE:
                return R.color.track_color_blue;
            case MAGENTA:
                return R.color.track_color_magenta;
            case CYAN:
                return R.color.track_color_cyan;
            case WHITE:
                return R.color.track_color_white;
            case LT_BLUE:
                return R.color.track_color_light_blue;
            case TRANSPARENT:
                // TRANSPARENT has no resource of its own here and returns the magenta resource.
                return R.color.track_color_magenta;
        }
        return R.color.track_color_cyan;
    }
}
