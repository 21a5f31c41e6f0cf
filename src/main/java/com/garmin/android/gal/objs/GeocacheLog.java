package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.Date;

/**
 * One log entry of a geocache: who wrote it, when, of which type, and its text (HTML).
 */
public class GeocacheLog extends GalObject {

    public static final int TYPE = 60004;

    public static Parcelable.Creator<GeocacheLog> CREATOR = new GalCreator<GeocacheLog>(GeocacheLog.class);

    /**
     * The first four follow the order of the log type spinner, which is indexed by ordinal.
     */
    public enum Type {
        Found,
        NotFound,
        NeedsRepair,
        Unattempted,
        Unknown
    }

    /** Parcel value of a log without a date. */
    private static final long NO_DATE = Long.MIN_VALUE;

    private String mFinder;

    private String mFinderId;

    private Type mLogType;

    /** Null when the log has no date. */
    private Date mDate;

    private String mText;

    public GeocacheLog(String finder, String finderId, Type logType, Date date, String text) {
        super(TYPE);
        mFinder = finder;
        mFinderId = finderId;
        mLogType = logType;
        mDate = date;
        mText = text;
    }

    public GeocacheLog(Parcel in) {
        super(TYPE, in);
    }

    public String getFinder() {
        return mFinder;
    }

    public String getFinderId() {
        return mFinderId;
    }

    public Type getLogType() {
        return mLogType;
    }

    public Date getDate() {
        return mDate;
    }

    public String getText() {
        return mText;
    }

    @Override
    protected void writeObjectBody(Parcel dest, int flags) {
        dest.writeString(mFinder);
        dest.writeString(mFinderId);
        dest.writeInt(mLogType.ordinal());
        dest.writeLong(mDate != null ? mDate.getTime() : NO_DATE);
        dest.writeString(mText);
    }

    @Override
    protected void readObjectBody(Parcel in) {
        mFinder = in.readString();
        mFinderId = in.readString();
        mLogType = Type.values()[in.readInt()];
        long time = in.readLong();
        mDate = time != NO_DATE ? new Date(time) : null;
        mText = in.readString();
    }
}
