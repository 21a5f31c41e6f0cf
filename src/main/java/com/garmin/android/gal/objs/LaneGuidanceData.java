/*
 * Describes one lane for lane guidance: whether it is active, its direction as a LaneAngle, a raw
 * fork-usage int and the fork's direction. The constructor receives directions as indexes into
 * LaneAngle.values(). The parcel instead carries each LaneAngle's angle value, which
 * readObjectBody maps back with convertIntToAngle. Both paths fall back to ANGLE_INVALID for
 * values that match no constant, so a write followed by a read keeps the same constant.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

public class LaneGuidanceData extends GalObject {

    public enum LaneForkedUsageType {
        NONE,
        STRAIGHT_YES,
        STRAIGHT_NO,
        UNKNOWN,
    }

    public enum LaneAngle {
        /**
         * Each value is the constant's index times 16; for example, ANGLE_90 is index 4 with value
         * 64. ANGLE_INVALID is 272, one step past ANGLE_360.
         */
        ANGLE_0(0),
        ANGLE_22_5(16),
        ANGLE_45(32),
        ANGLE_67_5(48),
        ANGLE_90(64),
        ANGLE_112_5(80),
        ANGLE_135(96),
        ANGLE_157_5(112),
        ANGLE_180(128),
        ANGLE_202_5(144),
        ANGLE_225(160),
        ANGLE_247_5(176),
        ANGLE_270(192),
        ANGLE_292_5(208),
        ANGLE_315(224),
        ANGLE_337_5(240),
        ANGLE_360(256),
        ANGLE_INVALID(272);

        private final int angle;

        LaneAngle(int aLaneAngle) {
            this.angle = aLaneAngle;
        }

        public int angle() {
            return this.angle;
        }

        /**
         * convert integer value to LaneAngle
         * @param aValue angle integer value
         * @return The matching angle or ANGLE_INVALID if not found.
         */
        public static LaneAngle convertIntToAngle(int aValue) {
            // Scans every constant in order. A value between steps, such as 20, matches none and
            // returns ANGLE_INVALID.
            LaneAngle foundAngle = LaneAngle.ANGLE_INVALID;
            for (LaneAngle angle : values()) {
                if (angle.angle() == aValue) {
                    foundAngle = angle;
                    break;
                }
            }
            return foundAngle;
        }
    }

    public static Parcelable.Creator<LaneGuidanceData> CREATOR =
        new GalCreator<LaneGuidanceData>(LaneGuidanceData.class);

    protected boolean mUseLane;
    protected LaneAngle mLaneDirection;
    /**
     * Kept as a plain int and parcelled unchanged, with no range check and no mapping to
     * LaneForkedUsageType.
     */
    protected int mLaneForkUsage;
    protected LaneAngle mLaneForkDirection;

    public LaneGuidanceData(
        boolean aUseLane,
        int aLaneDirection,
        int aLaneForkUsage,
        int aLaneForkDirection) {
        super(6007);
        mUseLane = aUseLane;
        try {
            // aLaneDirection is an index, not an angle value: 4 gives ANGLE_90, while 64 is out of
            // range and gives ANGLE_INVALID.
            mLaneDirection = LaneAngle.values()[aLaneDirection];
        } catch (IndexOutOfBoundsException e) {
            mLaneDirection = LaneAngle.ANGLE_INVALID;
        }
        mLaneForkUsage = aLaneForkUsage;
        try {
            mLaneForkDirection = LaneAngle.values()[aLaneForkDirection];
        } catch (IndexOutOfBoundsException e) {
            mLaneForkDirection = LaneAngle.ANGLE_INVALID;
        }
    }

    public LaneGuidanceData(Parcel source) {
        super(6007, source);
    }

    @Override
    protected void readObjectBody(Parcel source) {
        // Any positive int reads as true, matching the 1/0 that writeObjectBody writes.
        mUseLane = (source.readInt() > 0);
        int nAngle = source.readInt();
        // Reads an angle value, not an index: 64 gives ANGLE_90. Values below 0, or at 272 and
        // above, skip the lookup and give ANGLE_INVALID.
        if (nAngle >= 0 && nAngle < LaneAngle.ANGLE_INVALID.angle()) {
            mLaneDirection = LaneAngle.convertIntToAngle(nAngle);
        } else {
            mLaneDirection = LaneAngle.ANGLE_INVALID;
        }
        mLaneForkUsage = source.readInt();
        int nForkAngle = source.readInt();
        if (nForkAngle >= 0 && nForkAngle < LaneAngle.ANGLE_INVALID.angle()) {
            mLaneForkDirection = LaneAngle.convertIntToAngle(nForkAngle);
        } else {
            mLaneForkDirection = LaneAngle.ANGLE_INVALID;
        }
    }

    @Override
    protected void writeObjectBody(Parcel dest, int flags) {
        dest.writeInt((mUseLane) ? 1 : 0);
        // Writes the angle value, so ANGLE_INVALID goes out as 272 and reads back as
        // ANGLE_INVALID.
        dest.writeInt(mLaneDirection.angle());
        dest.writeInt(mLaneForkUsage);
        dest.writeInt(mLaneForkDirection.angle());
    }

    public boolean isLaneActive() {
        return mUseLane;
    }

    public LaneAngle getDirection() {
        return mLaneDirection;
    }

    /**
     * If a fork then this will tell you if you should use the fork.
     *
     * @return The fork usage.
     */
    public int getLaneForkUsage() {
        return mLaneForkUsage;
    }

    /**
     * If a fork lane then this will tell you which direction is next.
     *
     * @return The direction of the fork.
     */
    public LaneAngle getForkDirection() {
        return mLaneForkDirection;
    }
}
