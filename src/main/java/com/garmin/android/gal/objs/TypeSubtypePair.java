package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * A construct used by the GalObject class to hold 2 int
 * types together. The subtype is meant to further define
 * the type value.
 *
 */
public class TypeSubtypePair extends GalObject {

    public static Parcelable.Creator<TypeSubtypePair> CREATOR =
            new GalCreator<TypeSubtypePair>(
                    TypeSubtypePair.class);

    private int mType;
    private int mSubtype;

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Creates the TypeSubtypePair object
     *
     * @param type    Int
     * @param subType int
     */
    public TypeSubtypePair(int type, int subType) {
        super(4002);
        mType = type;
        mSubtype = subType;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Creates the object from another type subtype
     *
     * @param that TypeSubtypePair
     */
    public TypeSubtypePair(TypeSubtypePair that) {
        // Copies the two ints only. A null argument throws NullPointerException.
        super(4002);
        mType = that.mType;
        mSubtype = that.mSubtype;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Constructs the TypeSubtypePair object
     *
     * @param in Parcel containing the object data
     */
    public TypeSubtypePair(Parcel in) {
        super(4002, in);
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the type value
     *
     * @return int type
     */
    @Override
    public int getType() {
        // Overrides the base getType to return the stored type, not the 4002 code passed to the
        // base constructor.
        return mType;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the subtype value
     *
     * @return int subtype
     */
    public int getSubtype() {
        return mSubtype;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the object data from the Parcel
     *
     * @param in Parcel containing the object data
     */
    @Override
    protected void readObjectBody(Parcel in) {
        // Type first, then subtype, as written by writeObjectBody.
        mType = in.readInt();
        mSubtype = in.readInt();
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Writes the object data to the Parcel
     *
     * @param out Parcel to write to
     */
    @Override
    protected void writeObjectBody(Parcel out, int flags) {
        out.writeInt(mType);
        out.writeInt(mSubtype);
    }

    // ///////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the object in string format
     *
     * @return String
     */
    @Override
    public String toString() {
        // Type and subtype joined by a semicolon. For example, type 3 and subtype 12 give "3;12",
        // and -1 and 0 give "-1;0".
        return mType + ";" + mSubtype;
    }
}
