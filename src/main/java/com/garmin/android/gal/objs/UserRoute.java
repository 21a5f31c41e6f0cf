package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * A user route: its index in the route store, its name and its points in order.
 */
public class UserRoute extends GalObject {

    public static final int TYPE = 51010;

    public static Parcelable.Creator<UserRoute> CREATOR = new GalCreator<UserRoute>(UserRoute.class);

    /** Index of a route that is not saved yet. */
    private static final int INVALID_RTE_IDX = 0xFFFF;

    private int mRteIdx;

    private String mName;

    private int mNumWaypoints;

    private ArrayList<UserRoutePoint> mPoints;

    /**
     * A new, unsaved route with no points.
     */
    public UserRoute() {
        this(INVALID_RTE_IDX, "", new ArrayList<UserRoutePoint>());
    }

    /**
     * A route with a copy of the given points.
     */
    public UserRoute(int rteIdx, String name, List<UserRoutePoint> points) {
        super(TYPE);
        mRteIdx = rteIdx;
        mName = name;
        mPoints = new ArrayList<UserRoutePoint>(points);
        mNumWaypoints = mPoints.size();
    }

    public UserRoute(Parcel in) {
        super(TYPE, in);
    }

    public int getRteIdx() {
        return mRteIdx;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * @return the live list of points: changes to it change the route.
     */
    public ArrayList<UserRoutePoint> getPoints() {
        return mPoints;
    }

    public void addPoint(UserRoutePoint point) {
        mPoints.add(point);
        mNumWaypoints = mPoints.size();
    }

    public void removePoint(UserRoutePoint point) {
        mPoints.remove(point);
        mNumWaypoints = mPoints.size();
    }

    /**
     * Puts the route's points in the order of the given list, which may be the route's own list.
     */
    public void setPointIndexes(List<UserRoutePoint> points) {
        ArrayList<UserRoutePoint> ordered = new ArrayList<UserRoutePoint>(points);
        mPoints.clear();
        mPoints.addAll(ordered);
        mNumWaypoints = mPoints.size();
    }

    public int getNumWaypoints() {
        return mNumWaypoints;
    }

    public void setNumWaypoints(int numWaypoints) {
        mNumWaypoints = numWaypoints;
    }

    @Override
    protected void writeObjectBody(Parcel dest, int flags) {
        dest.writeInt(mRteIdx);
        dest.writeString(mName);
        dest.writeInt(mNumWaypoints);
        dest.writeInt(mPoints.size());
        for (UserRoutePoint point : mPoints) {
            point.writeToParcel(dest, flags);
        }
    }

    @Override
    protected void readObjectBody(Parcel in) {
        mRteIdx = in.readInt();
        mName = in.readString();
        mNumWaypoints = in.readInt();
        int count = in.readInt();
        mPoints = new ArrayList<UserRoutePoint>(count);
        for (int i = 0; i < count; i++) {
            mPoints.add(UserRoutePoint.CREATOR.createFromParcel(in));
        }
    }
}
