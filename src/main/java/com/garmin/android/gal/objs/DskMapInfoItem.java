package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

/**
 * An entry of the disk map information (IGarminOsService.getDskMapInfo); it carries no fields that the app reads.
 */
public class DskMapInfoItem extends GalObject {

    public static final int TYPE = 8002;

    public static Parcelable.Creator<DskMapInfoItem> CREATOR = new GalCreator<DskMapInfoItem>(DskMapInfoItem.class);

    public DskMapInfoItem(Parcel in) {
        super(TYPE, in);
    }

    @Override
    protected void writeObjectBody(Parcel dest, int flags) {
    }

    @Override
    protected void readObjectBody(Parcel in) {
    }
}
