package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * Traffic alert information.
 */
public class TrafficAlertInfo extends GalObject {


    public static Parcelable.Creator<TrafficAlertInfo> CREATOR =
            new GalCreator<TrafficAlertInfo>(
                    TrafficAlertInfo.class);

    /**
     * Enumeration type of color used for displaying the traffic alert.
     */
    public enum TrafficAlertColorType {
        TRF_ALERT_COLOR_GREY,
        TRF_ALERT_COLOR_GREEN,
        TRF_ALERT_COLOR_YELLOW,
        TRF_ALERT_COLOR_RED,
        TRF_ALERT_COLOR_INVALID // Used when the parcel holds an unknown color
    }

    private TrafficAlertColorType mColor; // Color of traffic alert
    private boolean mIsDelayed;	// If a delay exists
    private long mDelay;				// Delay time

    public TrafficAlertInfo(Parcel in) {
        super(2002, in);
    }

    public TrafficAlertColorType getColor() {
        return mColor;
    }

    public boolean isDelayed() {
        return mIsDelayed;
    }

    public long getDelay() {
        return mDelay;
    }

    @Override
    protected void readObjectBody(Parcel in) {
        try {
            // The color travels as an enum ordinal, so the order of the constants above is part of
            // the parcel format. A negative or too large ordinal, such as 7, becomes
            // TRF_ALERT_COLOR_INVALID instead of throwing.
            mColor = TrafficAlertColorType.values()[in.readInt()];
        } catch (ArrayIndexOutOfBoundsException e) {
            mColor = TrafficAlertColorType.TRF_ALERT_COLOR_INVALID;
        }
        mIsDelayed = in.readInt() != 0;
        mDelay = in.readLong();
    }

    @Override
    protected void writeObjectBody(Parcel out, int flags) {
        // Same field order as readObjectBody: color ordinal, then the delay flag as 0 or 1, then
        // the delay.
        out.writeInt(mColor.ordinal());
        out.writeInt(mIsDelayed ? 1 : 0);
        out.writeLong(mDelay);
    }

}
