package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * Provides info about the current proximity alert
 */
public class ProximityInfo extends GalObject {
    /**
     * Creator for Parcel serialization.
     */
    public static Parcelable.Creator<ProximityInfo> CREATOR =
        new GalCreator<ProximityInfo>(ProximityInfo.class);

    /**
     * For internal use: Extracts data for internal object representation during Parcel deserialization.
     * Must exactly match the layout written by writeObjectBody.
     * @param _in The Parcel from which to read the object.
     */
    @Override
    protected void readObjectBody(Parcel _in) {
        // The layout starts with the text, then the type ordinal, two boolean ints and the speed
        // text. This differs from the constructor's argument order and must match writeObjectBody.
        mProxAlertText = _in.readString();
        int nIndex = _in.readInt();
        // There are three constants, so only 0 to 2 are valid. For example, 3 or -1 gives
        // PROXIMITY_INVALID.
        if (nIndex >= 0 && nIndex < ProximityAlertType.values().length) {
            mProxAlertType = ProximityAlertType.values()[nIndex];
        } else {
            mProxAlertType = ProximityAlertType.PROXIMITY_INVALID;
        }
        // Booleans travel as ints, where any value above zero reads as true.
        mProxPointAvailable = _in.readInt() > 0 ? true : false;
        mProxShowCamera = _in.readInt() > 0 ? true : false;
        mProxSpeedText = _in.readString();
    }

    /**
     * For internal use: Prepares data for Parcel serialization.
     * Must exactly match the layout expected by readObjectBody.
     * @param _out The Parcel to which the object should be written.
     * @param _flags Additional flags for object packaging - see Parcelable documentation.
     */
    @Override
    protected void writeObjectBody(Parcel _out, int _flags) {

        _out.writeString(mProxAlertText);
        // The type is written as an ordinal, so ProximityAlertType order is part of the format.
        _out.writeInt(mProxAlertType.ordinal());
        _out.writeInt(mProxPointAvailable ? 1 : 0);
        _out.writeInt(mProxShowCamera ? 1 : 0);
        _out.writeString(mProxSpeedText);
    }

    /**
     * Defines types of proximity alerts.
     */
    public static enum ProximityAlertType {
        /**
         * Ordinals are used both as constructor input and as parcel data, so the order is fixed.
         * PROXIMITY_INVALID must stay last as the fallback.
         */
        PROXIMITY_WARNING,
        PROXIMITY_INFO,

        PROXIMITY_INVALID  /** last invalid enum marker */
    }

    /**
     * Constructor for Parcel deserialization.
     *
     * @param _in The Parcel that contains a previously serialized ProximityInfo object.
     */
    public ProximityInfo(Parcel _in) {
        // NavInfo reads this through CREATOR, so the type code 6005 must match the value
        // constructor.
        super(6005, _in);
    }

    /**
     * Constructor.
     *
     * @param proxAlertType Type of the proximity alert
     * @param proxPointAvailable Indicates if a proximity point is available
     * @param proxShowCamera Indicates if a camera icon should be shown
     * @param proxAlertText Proximity alert text
     * @param proxSpeedText Speed alert text for cameras
     */
    public ProximityInfo(int proxAlertType,
                         boolean proxPointAvailable,
                         boolean proxShowCamera,
                         String proxAlertText,
                         String proxSpeedText) {
        super(6005);

        // An index outside 0 to 2 throws on the array access and is mapped to PROXIMITY_INVALID.
        try {
            mProxAlertType = ProximityAlertType.values()[proxAlertType];
        } catch (IndexOutOfBoundsException ex) {
            mProxAlertType = ProximityAlertType.PROXIMITY_INVALID;
        }
        mProxPointAvailable = proxPointAvailable;
        mProxShowCamera = proxShowCamera;
        mProxAlertText = proxAlertText;
        mProxSpeedText = proxSpeedText;
    }

    /**
     * Returns the proximity alert type.
     *
     * @return the proximity alert type
     */
    public ProximityAlertType getProxAlertType()
    {
        return mProxAlertType;
    }

    /**
     * Checks, whether there is a proximity alert point existing at the
     * actual maneuver or not.
     *
     * @return true if there is a proximity alert at this position
     *         false otherwise
     */
    public boolean isProxPointAvailable() {
        return mProxPointAvailable;
    }

    /**
     * @return whether a camera icon should be shown
     */
    public boolean isProxShowCamera() {
        return mProxShowCamera;
    }

    /**
     * Returns the proximity alert text.
     *
     * @return the proximity alert text
     */
    public String getProxAlertText() {
        return mProxAlertText;
    }

    /**
     * Returns the speed limit string - for camera the value of the speed limit
     * of the camera.
     *
     * @return The speed limit string
     */
    public String getProxSpeedText() {
        return mProxSpeedText;
    }

    /** @ref getProxAlertType() */
    private ProximityAlertType mProxAlertType;
    /** @ref isProxPointAvailable() */
    private boolean mProxPointAvailable;
    /** @ref isProxShowCamera() */
    private boolean mProxShowCamera;
    /** @ref getProxAlertText() */
    private String mProxAlertText;
    /** @ref getProxSpeedText() */
    private String mProxSpeedText;
}
