package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * Implements the object that represents a PostalCode type object.
 */
public class PostalCode extends CSC {

    /**
     * Creator for Parcel serialization.
     */
    public static Parcelable.Creator<PostalCode> CREATOR =
            new GalCreator<PostalCode>(PostalCode.class);

    /**
     * Constructor for Parcel deserialization.
     * @param _in The Parcel that contains a previously serialized PostalCode object.
     */
    public PostalCode(Parcel _in) {
        // CSC does the reading. No type code is passed, so getType supplies 1005 for this class.
        super(_in);
    }

    /**
     * Get the type of this object
     *
     * @return GalType of this Object
     */
    @Override
    public int getType() {
        // This overrides the type reported by CSC, so a postal code is tagged 1005 while sharing
        // the CSC layout.
        return 1005;
    }

    /**
     * For internal use: Prepares data for Parcel serialization.
     * Must exactly match the layout expected by readObjectBody.
     * @param _out The Parcel to which the object should be written.
     * @param _flags Additional flags for object packaging - see Parcelable documentation.
     */
    @Override
    protected void writeObjectBody(Parcel _out, int _flags) {
        // The layout is identical to CSC, since no fields are added.
        super.writeObjectBody(_out, _flags);
    }

    /**
     * For internal use: Extracts data for internal object representation during Parcel deserialization.
     * Must exactly match the layout written by writeObjectBody.
     * @param _in The Parcel from which to read the object.
     */
    @Override
    protected void readObjectBody(Parcel _in) {
        super.readObjectBody(_in);
    }

    /**
     * Returns a string describing the object
     * @return a string describing the object
     */
    @Override
    public String toString() {
        // The postal code value is CSC's name.
        return "Postal Code { mPostalCode: " + getName() + " }";
    }
}
