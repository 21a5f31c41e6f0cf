package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * This class encapsulates product inventory data of a map region.
 */
public class ProductInventoryItem extends GalObject {

    /**
     * Creator for Parcel serialization.
     */
    public static Parcelable.Creator<ProductInventoryItem> CREATOR =
            new GalCreator<ProductInventoryItem>(ProductInventoryItem.class);

    /**
     * Constructor for Parcel deserialization.
     *
     * @param _in The Parcel that contains a previously serialized object.
     *
     */
    public ProductInventoryItem(Parcel _in) {
        // The type code 8001 must match the value constructor.
        super(8001, _in);
    }

    /**
     * Constructor.
     *
     * @param regionId ID of the map region.
     * @param expectedPartNumber Expected part number of the map region.
     * @param currentPartNumber Current part number for the map region.
     * @param version Map version.
     * @param attribute Latest product version attribute.
     * @param description Description of the map region.
     */
    public ProductInventoryItem(int regionId, String expectedPartNumber,
                         String currentPartNumber, int version,
                         int attribute, String description) {
        super(8001);

        // Values are stored as given. The strings may be null, which Parcel writeString and
        // readString carry through.
        this.regionId = regionId;
        this.expectedPartNumber = expectedPartNumber;
        this.currentPartNumber = currentPartNumber;
        this.version = version;
        this.attribute = attribute;
        this.description = description;
    }

    /**
     * For internal use: Prepares data for Parcel serialization.
     * Must exactly match the layout expected by readObjectBody.
     * @param _out The Parcel to which the object should be written.
     * @param _flags Additional flags for object packaging - see Parcelable documentation.
     */
    @Override
    protected void writeObjectBody(Parcel _out, int _flags) {
        // The layout is int, string, string, int, int, string. readObjectBody must read in this
        // order.
        _out.writeInt(regionId);
        _out.writeString(expectedPartNumber);
        _out.writeString(currentPartNumber);
        _out.writeInt(version);
        _out.writeInt(attribute);
        _out.writeString(description);
    }

    /**
     * For internal use: Extracts data for internal object representation during Parcel deserialization.
     * Must exactly match the layout written by writeObjectBody.
     * @param _in The Parcel from which to read the object.
     */
    @Override
    protected void readObjectBody(Parcel _in) {
        // This mirrors writeObjectBody. Swapping version and attribute would go unnoticed because
        // both are ints.
        regionId = _in.readInt();
        expectedPartNumber = _in.readString();
        currentPartNumber = _in.readString();
        version = _in.readInt();
        attribute = _in.readInt();
        description = _in.readString();
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        // A null string field appears as "null" through string concatenation.
        return "RegionId: " + regionId + "," +
               "ExpectedPartNumber: " + expectedPartNumber + "," +
               "CurrentPartNumber: " + currentPartNumber + "," +
               "Version: " + version + "," +
               "Attribute: " + attribute + "," +
               "Description: " + description;
    }

    /** Region of the map */
    public int regionId;

    /** Expected part number */
    public String expectedPartNumber;

    /** Installed part number for the map region */
    public String currentPartNumber;

    /** Map version */
    public int version;

    /** Latest product version attribute */
    public int attribute;

    /** Description of the map region */
    public String description;
}
