/*
 * Wraps the installed maps as a SyncResultList of MapInfo with type id 7001, and derives the list
 * of their names.
 */
package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.gal.internal.GalCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * The maps installed, as a result list of MapInfo.
 */
public class MapInfoResultList extends SyncResultList<MapInfo> {

    public static final int TYPE = 7001;

    @SuppressWarnings("hiding")
    public static Parcelable.Creator<MapInfoResultList> CREATOR = new GalCreator<MapInfoResultList>(
            MapInfoResultList.class);

    /**
     * Copies the entries of the given list into mResults; a null list makes addAll throw.
     */
    public MapInfoResultList(List<MapInfo> aResults) {
        super(TYPE);
        mResults.addAll(aResults);
    }

    public MapInfoResultList(Parcel aParcel) {
        super(TYPE, aParcel);
    }

    /**
     * @return the names of the maps, in list order.
     */
    public List<String> getMapNames() {
        // Sized to the result count, and filled in list order, so two maps give a two-name list in
        // the same order.
        List<String> names = new ArrayList<String>(mResults.size());
        for (MapInfo info : mResults) {
            names.add(info.getName());
        }
        return names;
    }
}
