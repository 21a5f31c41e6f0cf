package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.ArrayList;

/**
 * Implements the object that represents a NavInfo type object.
 */
public class NavInfo extends GalObject {

    /**
     * Creator for Parcel serialization.
     */
    public static Parcelable.Creator<NavInfo> CREATOR =
            new GalCreator<NavInfo>(NavInfo.class);

    /**
     * Defines indexes of turn arrow icons.
     */
    public static enum TurnArrowIconType {
        /**
         * Each constant's ordinal is the index passed to the constructor and written to the
         * parcel, so the order here is part of the data format. Inserting or reordering a constant
         * shifts every later index.
         */
        TURN_ARROW_ICON_ARRIVING,
        TURN_ARROW_ICON_ARRIVING_L,
        TURN_ARROW_ICON_ARRIVING_R,
        TURN_ARROW_ICON_ARRIVING_VIA,
        TURN_ARROW_ICON_ARRIVING_VIA_L,
        TURN_ARROW_ICON_ARRIVING_VIA_R,

        TURN_ARROW_ICON_BEAR_KEEP_L,
        TURN_ARROW_ICON_BEAR_KEEP_R,
        TURN_ARROW_ICON_CONTINUE,
        TURN_ARROW_ICON_DRIVE_TO,

        TURN_ARROW_ICON_EXIT_L,
        TURN_ARROW_ICON_EXIT_R,
        TURN_ARROW_EXIT_UNSPEC,
        TURN_ARROW_ICON_FERRY,

        TURN_ARROW_ICON_RNDABT_GENERIC,
        TURN_ARROW_ICON_RNDABT_45,
        TURN_ARROW_ICON_RNDABT_90,
        TURN_ARROW_ICON_RNDABT_135,
        TURN_ARROW_ICON_RNDABT_180,
        TURN_ARROW_ICON_RNDABT_225,
        TURN_ARROW_ICON_RNDABT_270,
        TURN_ARROW_ICON_RNDABT_315,
        TURN_ARROW_ICON_RNDABT_360,

        TURN_ARROW_ICON_RNDABT_GENERIC_REV,
        TURN_ARROW_ICON_RNDABT_45_REV,
        TURN_ARROW_ICON_RNDABT_90_REV,
        TURN_ARROW_ICON_RNDABT_135_REV,
        TURN_ARROW_ICON_RNDABT_180_REV,
        TURN_ARROW_ICON_RNDABT_225_REV,
        TURN_ARROW_ICON_RNDABT_270_REV,
        TURN_ARROW_ICON_RNDABT_315_REV,
        TURN_ARROW_ICON_RNDABT_360_REV,

        TURN_ARROW_ICON_SHARPTURN_L,
        TURN_ARROW_ICON_SHARPTURN_R,
        TURN_ARROW_ICON_TURN_L,
        TURN_ARROW_ICON_TURN_R,
        TURN_ARROW_ICON_UTURN_L,
        TURN_ARROW_ICON_UTURN_R,

        TURN_ARROW_ICON_HDG_11_25,
        TURN_ARROW_ICON_HDG_22_5,
        TURN_ARROW_ICON_HDG_33_75,
        TURN_ARROW_ICON_HDG_45,
        TURN_ARROW_ICON_HDG_56_25,
        TURN_ARROW_ICON_HDG_67_5,
        TURN_ARROW_ICON_HDG_78_75,
        TURN_ARROW_ICON_HDG_90,
        TURN_ARROW_ICON_HDG_101_25,
        TURN_ARROW_ICON_HDG_112_5,
        TURN_ARROW_ICON_HDG_123_75,
        TURN_ARROW_ICON_HDG_135,
        TURN_ARROW_ICON_HDG_146_25,
        TURN_ARROW_ICON_HDG_157_5,
        TURN_ARROW_ICON_HDG_168_75,
        TURN_ARROW_ICON_HDG_180,
        TURN_ARROW_ICON_HDG_191_25,
        TURN_ARROW_ICON_HDG_202_5,
        TURN_ARROW_ICON_HDG_213_75,
        TURN_ARROW_ICON_HDG_225,
        TURN_ARROW_ICON_HDG_236_25,
        TURN_ARROW_ICON_HDG_247_5,
        TURN_ARROW_ICON_HDG_258_75,
        TURN_ARROW_ICON_HDG_270,
        TURN_ARROW_ICON_HDG_281_25,
        TURN_ARROW_ICON_HDG_292_5,
        TURN_ARROW_ICON_HDG_303_75,
        TURN_ARROW_ICON_HDG_315,
        TURN_ARROW_ICON_HDG_326_25,
        TURN_ARROW_ICON_HDG_337_5,
        TURN_ARROW_ICON_HDG_348_75,

        /**
         * This must stay last. Any index outside 0 to 69 falls back to it, in both the constructor
         * and readObjectBody.
         */
        TURN_ARROW_INV_ICON /** last invalid enum marker */
    }

    /** Invalid time value. */
    public static final int INVALID_TIME = 2147483647;
    
    /** Invalid distance value. */
    public static final float INVALID_DISTANCE = 9.9E24F;

    /**
     * Constructor
     *
     * @param timeToDestination Time to destination or INVALID_TIME if invalid
     * @param currentSpeed Current speed
     * @param currentLocation Current location
     * @param destinationDistance Distance to the destination
     * @param distanceToNextTurn Distance to the next turn or in case of a
     *   drivetoDestination the distance to the location.
     * @param autoText Maneuver information for the current street segment
     * @param timeToNextTurn Time to the next turn
     * @param turnArrowIndex Index of the turn arrow graphic
     * @param speedLimit Speed limit on current street segment. For cameras see
     *   ProximityInfo.getProxSpeedText().
     * @param proxInfo Object that holds proximity alert information (where
     *   applicable).
     * @param isTrafficAhead Indicates if traffic is ahead or not.
     * @param laneGuidanceInfo Lane guidance information (where applicable).
     * @param trafficAlertInfo Traffic alert information (where applicable).
     * @param usageMode Current Usage mode.
     * @param roadText Text description for current road.
     * @param enableHighwayModeInfo Indicates if the highway mode information
     *   is valid or not.
     * @param highwayModeInfo Highway lane and destination information for
     *   previous, current and next road segments.
     * @param trafficDataIsAvailable Indicates if traffic data is available or not.
     * @param onHighway Indicates if the route is on highway or not.
     * @param mapsHaveBeenChanged Indicates if maps have changed since route was calculated or not.
     * @param isRoadSelectable Indicates if the road is selectable or not.
     * @param roadSelectionInfo Information about roads which can be selected or null if not selectable.
     */
    public NavInfo(long timeToDestination,
                   float currentSpeed,
                   String currentLocation,
                   float destinationDistance,
                   float distanceToNextTurn,
                   String autoText,
                   long timeToNextTurn,
                   int turnArrowIndex,
                   float speedLimit,
                   ProximityInfo proxInfo,
                   boolean isTrafficAhead,
                   ArrayList<LaneGuidanceInfo> laneGuidanceInfo,
                   TrafficAlertInfo trafficAlertInfo,
                   int usageMode,
                   String roadText,
                   boolean enableHighwayModeInfo,
                   ArrayList<HighwayModeInfo> highwayModeInfo,
                   boolean trafficDataIsAvailable,
                   boolean onHighway,
                   boolean mapsHaveBeenChanged,
                   boolean isRoadSelectable,
                   ArrayList<RoadSelectionInfo> roadSelectionInfo) {
        // The type code 6001 must match the Parcel constructor. autoText must not be null because
        // it is trimmed.
        super(6001);

        // Save data
        mTimeToDestination = timeToDestination;
        mCurrentSpeed = currentSpeed;
        mCurrentLocation = currentLocation;
        mDestinationDistance = destinationDistance;
        mDistanceToNextTurn = distanceToNextTurn;
        // Strip surrounding whitespace from the auto text
        mAutoText = autoText.trim();
        mTimeToNextTurn = timeToNextTurn;
        // An index outside the enum, such as -1 or 70, throws on the array access and is mapped to
        // TURN_ARROW_INV_ICON.
        try {
            mTurnArrowIndex = TurnArrowIconType.values()[turnArrowIndex];
        } catch (IndexOutOfBoundsException ex) {
            mTurnArrowIndex = TurnArrowIconType.TURN_ARROW_INV_ICON;
        }
        mSpeedLimit = speedLimit;

        mProxInfo = proxInfo;

        mIsTrafficAhead = isTrafficAhead;
        // The lists are stored as given, not copied.
        mLaneGuidanceInfo = laneGuidanceInfo;
        mTrafficAlertInfo = trafficAlertInfo;
        // A usage mode outside Route.Mode falls back to MODE_INVALID in the same way.
        try {
            mUsageMode = Route.Mode.values()[usageMode];
        } catch (IndexOutOfBoundsException ex) {
            mUsageMode = Route.Mode.MODE_INVALID;
        }
        mRoadText = roadText;
        mEnableHighwayMode = enableHighwayModeInfo;
        mHighwayModeInfo = highwayModeInfo;
        mIsTrafficDataAvailable = trafficDataIsAvailable;
        mIsOnHighway = onHighway;
        // mapsHaveBeenChanged is kept in mIsMalsingMap and returned by isMalsingMap.
        mIsMalsingMap = mapsHaveBeenChanged;
        mIsRoadSelectable = isRoadSelectable;
        mRoadSelectionInfo = roadSelectionInfo;
    }

    /**
     * Constructor for Parcel deserialization.
     *
     * @param _in The Parcel that contains a previously serialized NavInfo object.
     */
    public NavInfo(Parcel _in) {
        super(6001, _in);
    }

    /**
     * For internal use: Extracts data for internal object representation during Parcel deserialization.
     * Must exactly match the layout written by writeObjectBody.
     * @param _in The Parcel from which to read the object.
     */
    @Override
    protected void readObjectBody(Parcel _in) {
        // Fields are read in the exact order writeObjectBody writes them. Any change on one side
        // must be mirrored on the other.
        mTimeToDestination = _in.readLong();
        mCurrentSpeed = _in.readFloat();
        mCurrentLocation = _in.readString();
        mDestinationDistance = _in.readFloat();
        mDistanceToNextTurn = _in.readFloat();
        mAutoText = _in.readString();
        mTimeToNextTurn = _in.readLong();
        // The range is checked explicitly here. For example, -1 or 70 gives TURN_ARROW_INV_ICON.
        int nIndex = _in.readInt();
        if (nIndex >= 0 && nIndex < TurnArrowIconType.values().length) {
            mTurnArrowIndex = TurnArrowIconType.values()[nIndex];
        } else {
            mTurnArrowIndex = TurnArrowIconType.TURN_ARROW_INV_ICON;
        }
        mSpeedLimit = _in.readFloat();

        // A flag greater than zero precedes a ProximityInfo body. Otherwise mProxInfo stays null.
        if(_in.readInt() > 0)
        {
            mProxInfo = ProximityInfo.CREATOR.createFromParcel(_in);
        }

        mIsTrafficAhead = _in.readInt() > 0 ? true : false;

        int i;

        // For the Lane Guidance Info
        // The list always holds two elements. An entry whose flag was not set is stored as null,
        // so each entry keeps its index.
        mLaneGuidanceInfo = new ArrayList<LaneGuidanceInfo>();

        for(i=0; i<LIMITLANEINFOCNT; i++)
        {
            // Each entry is preceded by a flag telling whether it is present;
            // all entries up to the maximum are parsed, missing ones are stored as null.
            if(_in.readInt() > 0)
            {
                mLaneGuidanceInfo.add(LaneGuidanceInfo.CREATOR.createFromParcel(_in));
            }
            else
            {
                mLaneGuidanceInfo.add(null);
            }
        }

        // For traffic alert info
        if(_in.readInt() > 0)
        {
            // Like the proximity info, this body is read only after a positive flag. Otherwise
            // mTrafficAlertInfo stays null.
            mTrafficAlertInfo = TrafficAlertInfo.CREATOR.createFromParcel(_in);
        }

        // Unlike the turn arrow, this ordinal is not range checked. A value outside Route.Mode
        // throws ArrayIndexOutOfBoundsException.
        mUsageMode = Route.Mode.values()[_in.readInt()];

        mRoadText = _in.readString();
        mEnableHighwayMode = _in.readInt() > 0 ? true : false;

        // For highway lane info
        if(mEnableHighwayMode) {
            // When highway mode is enabled, exactly three entries follow, with no presence flags:
            // previous, current and next segment. When it is disabled, mHighwayModeInfo stays
            // null.
            mHighwayModeInfo = new ArrayList<HighwayModeInfo>();

            for(i=0; i<LIMITRECORD; i++)
            {
                // Each entry is read through the HighwayModeInfo Parcel constructor rather than a
                // CREATOR.
                mHighwayModeInfo.add(new HighwayModeInfo(_in));
            }
        }

        mIsTrafficDataAvailable = _in.readInt() > 0 ? true : false;
        mIsOnHighway = _in.readInt() > 0 ? true : false;

        mIsMalsingMap = _in.readInt() > 0 ? true : false;
        mIsRoadSelectable = _in.readInt() > 0 ? true : false;

        // For road selection
        if(mIsRoadSelectable){
            // When the road is selectable, exactly three RoadSelectionInfo entries follow.
            // Otherwise mRoadSelectionInfo stays null.
            mRoadSelectionInfo = new ArrayList<RoadSelectionInfo>();
            for(i=0; i<ROADSELECTIONCNT; i++)
            {
                mRoadSelectionInfo.add(new RoadSelectionInfo(_in));
            }
        }
    }

    /**
     * For internal use: Prepares data for Parcel serialization.
     * Must exactly match the layout expected by readObjectBody.
     * @param _out The Parcel to which the object should be written.
     * @param _flags Additional flags for object packaging - see Parcelable documentation.
     */
    @Override
    protected void writeObjectBody(Parcel _out, int _flags) {

        // The write order must match readObjectBody field by field.
        _out.writeLong(mTimeToDestination);
        _out.writeFloat(mCurrentSpeed);
        _out.writeString(mCurrentLocation);
        _out.writeFloat(mDestinationDistance);
        _out.writeFloat(mDistanceToNextTurn);
        _out.writeString(mAutoText);
        _out.writeLong(mTimeToNextTurn);
        // The turn arrow is written as an ordinal, which ties the parcel format to the enum order.
        _out.writeInt(mTurnArrowIndex.ordinal());
        _out.writeFloat(mSpeedLimit);

        if(mProxInfo != null)
        {
            _out.writeInt(1);
            mProxInfo.writeToParcel(_out, _flags);
        }
        else
        {
            _out.writeInt(0);
        }

        _out.writeInt(mIsTrafficAhead ? 1 : 0);

        // Each lane guidance entry is preceded by a presence flag. A null list, a missing entry
        // or a null entry is written as absent.
        for(int i=0; i < LIMITLANEINFOCNT; i++)
        {
            if(mLaneGuidanceInfo != null && i < mLaneGuidanceInfo.size() && mLaneGuidanceInfo.get(i) != null)
            {
                _out.writeInt(1);
                mLaneGuidanceInfo.get(i).writeToParcel(_out, _flags);
            }
            else
            {
                _out.writeInt(0);
            }
        }

        if(mTrafficAlertInfo != null)
        {
            _out.writeInt(1);
            mTrafficAlertInfo.writeToParcel(_out, _flags);
        }
        else
        {
            _out.writeInt(0);
        }

        // The usage mode is also written as an ordinal, so Route.Mode order is part of the format.
        _out.writeInt(mUsageMode.ordinal());
        _out.writeString(mRoadText);
        _out.writeInt(mEnableHighwayMode ? 1 : 0);
        if(mEnableHighwayMode)
        {
            for(int i=0; i < LIMITRECORD; i++)
            {
                HighwayModeInfo aHighwayModeInfo = mHighwayModeInfo.get(i);
                _out.writeString(aHighwayModeInfo.getBranch());
                _out.writeString(aHighwayModeInfo.getDist());
                _out.writeInt(aHighwayModeInfo.getIconNum());
                _out.writeString(aHighwayModeInfo.getIconText());
                _out.writeInt(aHighwayModeInfo.isGuidancePoint() ? 1 : 0);
            }
        }
        _out.writeInt(mIsTrafficDataAvailable ? 1 : 0);
        _out.writeInt(mIsOnHighway ? 1 : 0);
        _out.writeInt(mIsMalsingMap ? 1 : 0);
        _out.writeInt(mIsRoadSelectable ? 1 : 0);
        if(mIsRoadSelectable)
        {
            for(int i=0; i < ROADSELECTIONCNT; i++)
            {
                mRoadSelectionInfo.get(i).writeToParcel(_out, _flags);
            }
        }
    }

    /**
     * Returns time to destination.
     *
     * @return Time to destination or INVALID_TIME if invalid
     * @deprecated use getTimeToDestination() instead
     */
    @Deprecated
    public long getArrivalTime() {
      // This is a deprecated alias that returns the same field as getTimeToDestination.
      return mTimeToDestination;
    }

    /**
     * Returns time to destination.
     *
     * @return Time to destination or INVALID_TIME if invalid
     */
    public long getTimeToDestination() {
      return mTimeToDestination;
    }

    /**
     * Returns current speed.
     *
     * @return Current speed.
     */
    public float getCurrentSpeed() {
      return mCurrentSpeed;
    }

    /**
     * Returns current location.
     *
     * @return Current location
     */
    public String getCurrentLocation() {
      return mCurrentLocation;
    }

    /**
     * Returns distance to the destination.
     *
     * @return Distance to the destination.
     */
    public float getDestinationDistance() {
      return mDestinationDistance;
    }

    /**
     * Returns distance to the next turn or in case of a
     * DriveTo Destination the distance to the location.
     *
     * @return Distance to the next turn or in case of a
     *   DriveTo Destination the distance to the location.
     */
    public float getDistanceToNextTurn() {
      return mDistanceToNextTurn;
    }

    /**
     * Returns the autoText
     *
     * @return The autoText
     * @deprecated use getAutoText() instead
     */
    @Deprecated
    public String getGuidanceText() {
      return mAutoText;
    }

    /**
     * @return Maneuver information for the current street segment
     */
    public String getAutoText() {
        return mAutoText;
    }

    /**
     * @return Time to the next turn
     */
    public long getTimeToNextTurn() {
        return mTimeToNextTurn;
    }

    /**
     * @return Index of the turn arrow graphic
     */
    public TurnArrowIconType getTurnArrowIndex() {
        return mTurnArrowIndex;
    }

    /**
     * @return Speed limit on current street segment. For cameras
     *   see ProximityInfo.getProxSpeedText().
     */
    public float getSpeedLimit() {
        return mSpeedLimit;
    }

    /**
     * @return Object that holds proximity alert information (where
     *   applicable).
     */
    public ProximityInfo getProximityInfo() {
        return mProxInfo;
    }

    /**
     * @return Indicates if traffic is ahead or not.
     */
    public boolean isTrafficAhead() {
        return mIsTrafficAhead;
    }

    /**
     * Get the lane guidance info for the next maneuver.
     *
     * @param index 0 for the current maneuver and 1 for the next maneuver.
     *
     * @return Lane guidance information element of the current or next
     *   maneuver (where applicable), or null for an index of 2 or more.
     */
    public LaneGuidanceInfo getLaneGuidanceInfo(int index) {
        // Index 0 or 1 reads the list. A negative index, or a list with fewer entries, throws
        // IndexOutOfBoundsException.
        return (index < LIMITLANEINFOCNT) ? mLaneGuidanceInfo.get(index) : null;
    }

    /**
     * Get the traffic alert info for the current maneuver.
     *
     * @return Traffic alert information.
     */
    public TrafficAlertInfo getTrafficAlertInfo() {
        return mTrafficAlertInfo;
    }

    /**
     * @return Current Usage mode.
     */
    public Route.Mode getUsageMode() {
        return mUsageMode;
    }

    /**
     * @return Text description for current road.
     */
    public String getRoadText() {
        return mRoadText;
    }

    /**
     * @return Indicates if the highway mode information is valid or not.
     */
    public boolean getEnableHighwayMode() {
        return mEnableHighwayMode;
    }

    /**
     * Get the highway lane and destination information for previous, current
     * and next road segments.
     *
     * @param index 0 for the previous road segment, 1
     *   for current road segment and 2 for next road segment.
     *
     * @return The highway mode information of the given road segment,
     *   or null for an index of 3 or more.
     */
    public HighwayModeInfo getHighwayModeData(int index) {
        // After deserialization this list is null unless highway mode was enabled, so check
        // getEnableHighwayMode before calling. A negative index throws.
        return (index < LIMITRECORD) ? mHighwayModeInfo.get(index) : null;
    }

    /**
     * @return Indicates if traffic data is available or not.
     */
    public boolean isTrafficDataAvailable() {
        return mIsTrafficDataAvailable;
    }

    /**
     * @return Indicates if the route is on highway or not.
     */
    public boolean isOnHighway() {
        return mIsOnHighway;
    }

    /**
     * @return Indicates if maps have changed since route was calculated or not.
     */
    public boolean isMalsingMap() {
        return mIsMalsingMap;
    }

    /**
     * @return Indicates if the road is selectable or not.
     */
    public boolean isRoadSelectable() {
        return mIsRoadSelectable;
    }

    /**
     * @return Information about roads which can be selected, or null unless it holds three entries.
     */
    public ArrayList<RoadSelectionInfo> getRoadSelectionInfo() {
        // The list is returned only when it holds exactly three entries; for example, a list of
        // two yields null. A null field also yields null.
        return (mRoadSelectionInfo != null && mRoadSelectionInfo.size() == ROADSELECTIONCNT) ? mRoadSelectionInfo
                : null;
    }

    /** @ref getTimeToDestination() */
    private long mTimeToDestination;
    /** @ref getCurrentSpeed() */
    private float mCurrentSpeed;
    /** @ref getCurrentLocation() */
    private String mCurrentLocation;
    /** @ref getDestinationDistance() */
    private float mDestinationDistance;
    /** @ref getDistanceToNextTurn() */
    private float mDistanceToNextTurn;
    /** @ref getAutoText() */
    private String mAutoText;
    /** @ref getTimeToNextTurn() */
    private long mTimeToNextTurn;
    /** @ref getTurnArrowIndex() */
    private TurnArrowIconType mTurnArrowIndex;
    /** @ref getSpeedLimit() */
    private float mSpeedLimit;

    /** @ref getProximityInfo() */
    private ProximityInfo mProxInfo;

    /** @ref isTrafficAhead() */
    private boolean mIsTrafficAhead;
    /** @ref getLaneGuidanceInfo() */
    private ArrayList<LaneGuidanceInfo> mLaneGuidanceInfo;
    /** @ref getTrafficAlertInfo() */
    private TrafficAlertInfo mTrafficAlertInfo;
    /** @ref getUsageMode() */
    private Route.Mode mUsageMode;
    /** @ref getRoadText() */
    private String mRoadText;
    /** @ref getEnableHighwayMode() */
    private boolean mEnableHighwayMode;
    /** @ref getHighwayModeData() */
    private ArrayList<HighwayModeInfo> mHighwayModeInfo;
    /** @ref isTrafficDataAvailable() */
    private boolean mIsTrafficDataAvailable;
    /** @ref isOnHighway() */
    private boolean mIsOnHighway;
    /** @ref isMalsingMap() */
    private boolean mIsMalsingMap;
    /** @ref isRoadSelectable() */
    private boolean mIsRoadSelectable;
    /** @ref getRoadSelectionInfo() */
    private ArrayList<RoadSelectionInfo> mRoadSelectionInfo;

    /**
     * The counts of the entries that are read and written: 3 for highway and road selection, and
     * 2 for lane guidance.
     */
    private static final int LIMITRECORD = 3; //The depth limit for the highway and road selection info
    private static final int LIMITLANEINFOCNT = 2; //The depth limit for the lane guidance info
    private static final int ROADSELECTIONCNT = 3; //The depth limit for the road selection info
}
