package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.Vector;

/**
 * This class represents MDB Radius List object
 * 
 */
public class RadiusList extends GalObject {

    /**
     * Creator object that can create new objects from Parcel
     */
    public static Parcelable.Creator<RadiusList> CREATOR = new GalCreator<RadiusList>(RadiusList.class);

    /** Radius values of this list */
    private Vector<Integer>                      mRadiusList;

    /**
     * Constructor
     * 
     * @param aRadii
     */
    public RadiusList(Vector<Integer> aRadii) {
        // A list read from a parcel is created when none is held yet. The caller's
        // Vector is stored without a copy, so later changes to it show through getRadiusList.
        super(4001);

        mRadiusList = aRadii;
    }

    public RadiusList(Parcel in) {
        super(4001, in);
    }

    /**
     * Get radius list
     * 
     * @return
     */
    public Vector<Integer> getRadiusList() {
        return mRadiusList;
    }

    /*
     * Read object params from Parcel and append them to the radius list
     * 
     * @param in
     */
    @Override
    protected void readObjectBody(Parcel in) {
        // Layout is a count followed by that many ints, matching writeObjectBody. Values are
        // appended to whatever the list already holds.
        int count = in.readInt();
        if (mRadiusList == null) {
            mRadiusList = new Vector<Integer>();
        }
        for (int i = 0; i < count; i++) {
            mRadiusList.add(new Integer(in.readInt()));
        }
    }

    /*
     * Write object params to Parcel
     * 
     * @param out
     */
    @Override
    protected void writeObjectBody(Parcel out, int flags) {
        // Writes the size first so readObjectBody knows how many ints follow. An empty list writes
        // just a 0.
        int count = mRadiusList.size();

        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeInt(mRadiusList.get(i).intValue());
        }
    }

    /*
     * Get string for MDB Radius List
     */
    @Override
    public String toString() {
        return "MDB Radius list";
    }
}
