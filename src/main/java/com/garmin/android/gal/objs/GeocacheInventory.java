/*
 * Holds the name, reference code and id code of one item in a geocache, and moves them across a
 * Parcel through the GalObject write and read hooks below. The three strings go into the parcel in
 * a fixed order: name, then ref, then id.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * An item (a trackable, for example) held in a geocache.
 */
public class GeocacheInventory extends GalObject {

    public static final int TYPE = 60005;

    public static Parcelable.Creator<GeocacheInventory> CREATOR = new GalCreator<GeocacheInventory>(
            GeocacheInventory.class);

    private String mName;

    /** The item's reference code, or null. */
    private String mRef;

    /** The item's id code, or null. */
    private String mId;

    public GeocacheInventory(String name, String ref, String id) {
        super(TYPE);
        mName = name;
        mRef = ref;
        mId = id;
    }

    public GeocacheInventory(Parcel in) {
        super(TYPE, in);
    }

    public String getName() {
        return mName;
    }

    public String getRef() {
        return mRef;
    }

    public String getId() {
        return mId;
    }

    @Override
    protected void writeObjectBody(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mRef);
        dest.writeString(mId);
    }

    /**
     * Must read the strings in the same order that writeObjectBody writes them, so a change to one
     * needs the same change to the other.
     */
    @Override
    protected void readObjectBody(Parcel in) {
        mName = in.readString();
        mRef = in.readString();
        mId = in.readString();
    }
}
