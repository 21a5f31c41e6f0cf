/*
 * Waypoint holds one waypoint's name, index, symbol, altitude, depth, semicircle position, time,
 * comment, proximity settings, display flags, status and image file name, and moves them through a
 * Parcel. Each constructor passes a GAL type to GalObject and then init() sets defaults. The full
 * constructor then overwrites every field. writeObjectBody and readObjectBody must handle the
 * fields in the same order. toPlace copies the name, position and index into a SearchResult.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.internal.GalCreator;

/**
 * A waypoint/mark.
 */
public class Waypoint extends GalObject {

    @SuppressWarnings("hiding")
    public static Parcelable.Creator<Waypoint> CREATOR = new GalCreator<Waypoint>(Waypoint.class);

    /**
     * Marker value for a depth with no valid reading. Nothing in this class compares against it,
     * so callers must check for it themselves.
     */
    public static final float INVALID_DEPTH = (float) 1.e+25;

    public static final float INVALID_ELEVATION = (float) 1.e+25;

    /** Symbol is hidden; not displayed on map. */
    public static final int DISPLAY_OPTION_NONE = 0;

    /** Display waypoint symbol on map. */
    public static final int DISPLAY_OPTION_SYMBOL = 1;

    /** Display waypoint name on map. */
    public static final int DISPLAY_OPTION_NAME = 2;

    /** Display waypoint comment on map. */
    public static final int DISPLAY_OPTION_COMMENT = 4;

    /** Display legs on map. */
    public static final int DISPLAY_OPTION_LEGS = 8;

    /**
     * The display options are distinct powers of two, combined with bitwise OR in mDisplayOptions.
     * For example, SYMBOL|NAME gives 3.
     */
    public static final int DISPLAY_OPTION_UPDATE = 16;

    private String mName;

    private int mWptIdx;

    /**
     * Holds the ordinal of a BmpSymbol.BitmapHandleType rather than the enum itself. getSymbol
     * maps it back.
     */
    private int mSymbol;

    private float mAltitude;

    private float mDepth;

    private SemiCirclePosition mPosition;

    private long mDateTime;

    private String mComment;

    private int mAveragingPointCount;

    private float mProximityDistance;

    private boolean mProximityState;

    private int mDisplayOptions;

    private int mStatus;

    private String mImageFileName;

    public Waypoint() {
        // 51000 is the GAL type passed to GalObject for a plain waypoint.
        super(51000);
        init();
    }

    public Waypoint(Parcel in) {
        super(51000, in);
        init();
    }

    /**
     * Lets a caller supply a different GAL type while reusing this class's parcel layout.
     */
    public Waypoint(int galType, Parcel in) {
        super(galType, in);
        init();
    }

    private void init() {
        mAveragingPointCount = 1;
        mProximityDistance = 0.f;
        mProximityState = false;
        // The default display options are 1|2 = 3, so the symbol and the name are shown.
        mDisplayOptions = DISPLAY_OPTION_SYMBOL | DISPLAY_OPTION_NAME;
        mStatus = 0;
    }

    // Full constructor
    public Waypoint(String name, int wptIdx, int symbol, float altitude, float depth, SemiCirclePosition position,
            long dateTime, String comment, int averagingPointCount, float proximityDistance, boolean proximityState,
            int displayOptions, int status, String imageFileName) {
        // Runs init() for the defaults first. Every field is then assigned from the arguments,
        // including those that init() just set.
        this();

        mName = name;
        mWptIdx = wptIdx;
        mSymbol = symbol;
        mAltitude = altitude;
        mDepth = depth;
        mPosition = position;
        mDateTime = dateTime;
        mComment = comment;
        mAveragingPointCount = averagingPointCount;
        mProximityDistance = proximityDistance;
        mProximityState = proximityState;
        mDisplayOptions = displayOptions;
        mStatus = status;
        mImageFileName = imageFileName;
    }

    // The search result is not used; only defaults are set.
    public Waypoint(SearchResult result) {
        this();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getIdx() {
        return mWptIdx;
    }

    public void setIdx(int idx) {
        mWptIdx = idx;
    }

    public BmpSymbol.BitmapHandleType getSymbol() {
        BmpSymbol.BitmapHandleType bmpType;
        try {
            // An ordinal outside the enum, such as -1 or a value past the last constant, throws
            // ArrayIndexOutOfBoundsException. That exception is caught below and the method
            // returns BMP_SYM_NULL instead of failing.
            bmpType = BmpSymbol.BitmapHandleType.values()[mSymbol];
        } catch (IndexOutOfBoundsException e) {
            bmpType = BmpSymbol.BitmapHandleType.BMP_SYM_NULL;
        }
        return bmpType;
    }

    /**
     * Stores only the ordinal, so reordering BitmapHandleType changes the meaning of stored
     * symbols. A null type throws NullPointerException.
     */
    public void setSymbol(BmpSymbol.BitmapHandleType type) { this.mSymbol = type.ordinal(); }

    public float getAltitude() {
        return mAltitude;
    }

    public void setAltitude(float altitude) {
        mAltitude = altitude;
    }

    public float getDepth() {
        return mDepth;
    }

    public void setDepth(float depth) {
        mDepth = depth;
    }

    public SemiCirclePosition getPosition() {
        return mPosition;
    }

    public void setPosition(SemiCirclePosition position) {
        mPosition = position;
    }

    public long getDateTime() {
        return mDateTime;
    }

    public void setDateTime(long dateTime) {
        mDateTime = dateTime;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public int getAveragingPointCount() {
        return mAveragingPointCount;
    }

    public void setAveragingPointCount(int averagingPointCount) {
        mAveragingPointCount = averagingPointCount;
    }

    public float getProximityDistance() {
        return mProximityDistance;
    }

    public void setProximityDistance(float proximityDistance) {
        mProximityDistance = proximityDistance;
    }

    public boolean isProximityState() {
        return mProximityState;
    }

    public void setProximityState(boolean proximityState) {
        mProximityState = proximityState;
    }

    public int getDisplayOptions() {
        return mDisplayOptions;
    }

    public void setDisplayOptions(int displayOptions) {
        mDisplayOptions = displayOptions;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getImageFileName() {
        return mImageFileName;
    }

    public void setImageFileName(String filename) {
        mImageFileName = filename;
    }

    @Override
    protected void writeObjectBody(Parcel dest, int flags) {
        // The write order here must match readObjectBody exactly, field for field.
        dest.writeString(mName);
        dest.writeInt(mWptIdx);
        dest.writeInt(mSymbol);
        dest.writeFloat(mAltitude);
        dest.writeFloat(mDepth);
        // The position writes its body inline, with no null marker. A waypoint with a null
        // mPosition fails here.
        mPosition.writeObjectBody(dest, flags);
        dest.writeLong(mDateTime);
        dest.writeString(mComment);
        dest.writeInt(mAveragingPointCount);
        dest.writeFloat(mProximityDistance);
        // The boolean is encoded as the int 1 or 0.
        dest.writeInt(mProximityState ? 1 : 0);
        dest.writeInt(mDisplayOptions);
        dest.writeInt(mStatus);
        dest.writeString(mImageFileName);
    }

    @Override
    protected void readObjectBody(Parcel in) {
        mName = in.readString();
        mWptIdx = in.readInt();
        mSymbol = in.readInt();
        mAltitude = in.readFloat();
        mDepth = in.readFloat();
        // A new SemiCirclePosition is created here to receive the inline position body written by
        // writeObjectBody.
        mPosition = new SemiCirclePosition();
        mPosition.readObjectBody(in);
        mDateTime = in.readLong();
        mComment = in.readString();
        mAveragingPointCount = in.readInt();
        mProximityDistance = in.readFloat();
        // Only 1 decodes as true. Any other int decodes as false.
        mProximityState = in.readInt() == 1;
        mDisplayOptions = in.readInt();
        mStatus = in.readInt();
        mImageFileName = in.readString();
    }

    public Place toPlace() {
        // The Place is built as a SearchResult. It receives the name, the raw semicircle latitude
        // and longitude, and the waypoint index as a UDB attribute. It does not receive the
        // symbol, altitude or comment. A null mPosition throws here.
        Place result = new SearchResult();
        result.setName(mName);
        result.setSemicirclePosition(mPosition.getLatitude(), mPosition.getLongitude());
        UdbDataAttribute.setUdbWptIdx(result, mWptIdx);
        return result;
    }

}
