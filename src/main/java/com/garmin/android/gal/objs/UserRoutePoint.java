package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * One point of a user route: the database index of the place it stands for, its name and position.
 */
public class UserRoutePoint extends GalObject {

    public static final int TYPE = 51011;

    public static Parcelable.Creator<UserRoutePoint> CREATOR = new GalCreator<UserRoutePoint>(UserRoutePoint.class);

    private int mIndex;

    private String mName;

    private SemiCirclePosition mPosition;

    public UserRoutePoint(int dbmIdx, String name, SemiCirclePosition position) {
        super(TYPE);
        mIndex = dbmIdx;
        mName = name;
        mPosition = position;
    }

    public UserRoutePoint(Parcel in) {
        super(TYPE, in);
    }

    /**
     * @return the database index of the place (see IGarminOsService.getDbmIndex).
     */
    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }

    public SemiCirclePosition getPosition() {
        return mPosition;
    }

    /**
     * The position must be set; it is written without a null check.
     */
    @Override
    protected void writeObjectBody(Parcel dest, int flags) {
        dest.writeInt(mIndex);
        dest.writeString(mName);
        mPosition.writeObjectBody(dest, flags);
    }

    @Override
    protected void readObjectBody(Parcel in) {
        mIndex = in.readInt();
        mName = in.readString();
        mPosition = new SemiCirclePosition();
        mPosition.readObjectBody(in);
    }
}
