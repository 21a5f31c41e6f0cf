/*
 * Holds one point of route guidance: distances, track, timing, position, text, turn-icon and exit
 * data, plus an optional opaque byte package. The full constructor sets every field except the
 * package. The UserRoutePoint and TrackNavPoint constructors fill only a few fields and leave the
 * rest at Java defaults. writeObjectBody and readObjectBody share one fixed field order, which
 * both must keep. Setters change fields without validation, and the icon is range-checked only
 * when getIcon reads it.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

public class GuidancePoint extends GalObject {

    public static Parcelable.Creator<GuidancePoint> CREATOR = new GalCreator<>(GuidancePoint.class);

    private float mLegDist;
    private float mDesiredTrack;
    private float mDesiredTrackDiff;
    private float mCumulativeDist;
    private long mETE;
    private SemiCirclePosition mPosn;
    private String mGuidanceText;
    private int mIndex;
    private String mRawText;
    private int mIcon;
    private float mExitAngle;
    private int mExitIndex;

    /**
     * Opaque payload that no constructor sets. It is carried through the parcel as-is and may be
     * null.
     */
    private byte[] mPackage;

    public GuidancePoint(float legDist, float desiredTrack, float desiredTrackDiff,
                         float cumulativeDist, long ete, SemiCirclePosition posn,
                         String guidanceText, int index, String rawText, int icon,
                         float exitAngle, int exitIndex) {
        super(6002);

        mLegDist = legDist;
        mDesiredTrack = desiredTrack;
        mDesiredTrackDiff = desiredTrackDiff;
        mCumulativeDist = cumulativeDist;
        mETE = ete;
        mPosn = posn;
        mGuidanceText = guidanceText;
        mIndex = index;
        mRawText = rawText;
        mIcon = icon;
        mExitAngle = exitAngle;
        mExitIndex = exitIndex;
    }

    public GuidancePoint(Parcel source) {
        // This constructor assigns no fields itself; readObjectBody fills them from the parcel.
        super(6002, source);
    }

    public GuidancePoint(UserRoutePoint userPoint) {
        super(6002);
        // Track values, ETE, index, raw text and exit data stay at Java defaults (0 or null). The
        // icon is set to the ordinal of TURN_ARROW_INV_ICON.
        this.mLegDist = 0;
        this.mCumulativeDist = 0;
        this.mPosn = userPoint.getPosition();
        this.mGuidanceText = userPoint.getName();
        this.mIcon = NavInfo.TurnArrowIconType.TURN_ARROW_INV_ICON.ordinal();
    }

    public GuidancePoint(TrackNavPoint tPt, float cumulativeDist) {
        super(6002);
        this.mLegDist = tPt.getDist();
        // The caller supplies the running total; this constructor does not add the leg distance to
        // it.
        this.mCumulativeDist = cumulativeDist;
        this.mPosn = tPt.getPosition();
        this.mGuidanceText = tPt.getLabel();
        this.mIcon = NavInfo.TurnArrowIconType.TURN_ARROW_INV_ICON.ordinal();
    }

    public void setPackage(byte[] data) {
        // Keeps the caller's array reference, so later changes to that array show through
        // getPackage and in the parcel.
        mPackage = data;
    }

    public byte[] getPackage() {
        return mPackage;
    }

    public float getLegDist() {
        return mLegDist;
    }

    public float getDesiredTrack() {
        return mDesiredTrack;
    }

    public float getDesiredTrackDiff() {
        return mDesiredTrackDiff;
    }

    public float getCumulativeDist() {
        return mCumulativeDist;
    }

    public long getETEInSeconds() {
        return mETE;
    }

    public SemiCirclePosition getPosn() {
        return mPosn;
    }

    public String getGuidanceText() {
        return mGuidanceText;
    }

    public int getIndex() {
        return mIndex;
    }

    public NavInfo.TurnArrowIconType getIcon() {
        // Any stored value outside 0 to values().length - 1, such as -1 passed to setIcon, reads
        // back as TURN_ARROW_INV_ICON instead of throwing.
        return (mIcon >= 0 && mIcon < NavInfo.TurnArrowIconType.values().length) ?
                NavInfo.TurnArrowIconType.values()[mIcon] :
                NavInfo.TurnArrowIconType.TURN_ARROW_INV_ICON;
    }

    public int getIconOrdinal() {
        // Returns the range-checked ordinal, which can differ from the raw mIcon that
        // writeObjectBody sends. For example, a stored 999 is parcelled as 999 but reads here as
        // the ordinal of TURN_ARROW_INV_ICON.
        return getIcon().ordinal();
    }

    public String getLabel() {
        // Returns the same field as getGuidanceText.
        return mGuidanceText;
    }

    public String getRawText() {
        return mRawText;
    }

    public float getExitAngle() {
        return mExitAngle;
    }

    public int getExitIndex() {
        return mExitIndex;
    }

    @Override
    protected void readObjectBody(Parcel source) {
        // The order must mirror writeObjectBody field for field; one mismatch shifts every later
        // read. The icon is kept raw here and is range-checked only in getIcon.
        mLegDist = source.readFloat();
        mDesiredTrack = source.readFloat();
        mDesiredTrackDiff = source.readFloat();
        mCumulativeDist = source.readFloat();
        mETE = source.readLong();
        mPosn = SemiCirclePosition.CREATOR.createFromParcel(source);
        mGuidanceText = source.readString();
        mIndex = source.readInt();
        mRawText = source.readString();
        mIcon = source.readInt();
        mExitAngle = source.readFloat();
        mExitIndex = source.readInt();
        // createByteArray returns null when the writer passed a null package, so a null package
        // survives the round trip.
        mPackage = source.createByteArray();
    }

    @Override
    protected void writeObjectBody(Parcel dest, int flags) {
        dest.writeFloat(mLegDist);
        dest.writeFloat(mDesiredTrack);
        dest.writeFloat(mDesiredTrackDiff);
        dest.writeFloat(mCumulativeDist);
        dest.writeLong(mETE);
        // The position is written inline through its own writeToParcel, so mPosn must be non-null
        // here.
        mPosn.writeToParcel(dest, flags);
        dest.writeString(mGuidanceText);
        dest.writeInt(mIndex);
        dest.writeString(mRawText);
        dest.writeInt(mIcon);
        dest.writeFloat(mExitAngle);
        dest.writeInt(mExitIndex);
        dest.writeByteArray(mPackage);
    }

    public void setLegDist(float mLegDist) {
        this.mLegDist = mLegDist;
    }

    public void setDesiredTrack(float mDesiredTrack) {
        this.mDesiredTrack = mDesiredTrack;
    }

    public void setDesiredTrackDiff(float mDesiredTrackDiff) {
        this.mDesiredTrackDiff = mDesiredTrackDiff;
    }

    public void setCumulativeDist(float mCumulativeDist) {
        this.mCumulativeDist = mCumulativeDist;
    }

    public void setETE(long mETE) {
        this.mETE = mETE;
    }

    public void setPosn(SemiCirclePosition mPosn) {
        this.mPosn = mPosn;
    }

    public void setGuidanceText(String mGuidanceText) {
        this.mGuidanceText = mGuidanceText;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public void setRawText(String mRawText) {
        this.mRawText = mRawText;
    }

    /**
     * Takes a raw ordinal without a range check; getIcon handles out-of-range values.
     */
    public void setIcon(int mIcon) {
        this.mIcon = mIcon;
    }

    public void setExitAngle(float mExitAngle) {
        this.mExitAngle = mExitAngle;
    }

    public void setExitIndex(int mExitIndex) {
        this.mExitIndex = mExitIndex;
    }
}
