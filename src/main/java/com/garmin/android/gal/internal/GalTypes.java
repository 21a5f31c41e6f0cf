/*
 * A fixed table links each integer GAL type id to the class it stands for. The static block fills
 * the table once, and after that it is only read. GalCreator.createFromParcel reads the id at the
 * start of a parcel and uses getClass to choose which class to build. getCreator wraps a known
 * class in a new GalCreator. An id that is not in the table gives null from both lookups.
 */
package com.garmin.android.gal.internal;

import android.util.SparseArray;

import com.garmin.android.gal.objs.*;

/**
 * The GAL type ids that objects write first in their parcels, and the class each stands for.
 */
public final class GalTypes {

    /**
     * SparseArray keys on plain ints, so no boxing is needed. The table is private and only the
     * static block writes to it. Class initialization finishes before any other thread can call
     * getClass, so every reader sees the full table.
     */
    private static final SparseArray<Class<?>> sTypes = new SparseArray<Class<?>>();

    static {
        // SparseArray.put replaces an existing key, so a repeated id would silently remap an
        // earlier class. Each id, including those taken from TYPE constants, must be unique.
        sTypes.put(100, SemiCirclePosition.class);
        sTypes.put(101, BoundingBox.class);
        sTypes.put(102, GarminDate.class);
        sTypes.put(103, SemicirclePoint.class);
        sTypes.put(104, GarminTime.class);
        sTypes.put(1000, SearchResult.class);
        sTypes.put(1002, City.class);
        sTypes.put(1003, State.class);
        sTypes.put(1004, Country.class);
        sTypes.put(1005, PostalCode.class);
        sTypes.put(1008, CSC.class);
        sTypes.put(1009, ExtendedPostalCode.class);
        // The ids for these classes come from their own TYPE constants rather than from literals
        // here. A change to one of those constants changes which parcels map to that class.
        sTypes.put(Street.TYPE, Street.class);
        sTypes.put(Intersection.TYPE, Intersection.class);
        sTypes.put(100100, CityStateCountryStrings.class);
        sTypes.put(1300, DistanceBearingDisplayInfo.class);
        sTypes.put(2001, TrafficDetail.class);
        sTypes.put(2002, TrafficAlertInfo.class);
        sTypes.put(3000, MapState.class);
        sTypes.put(4000, BrandIdList.class);
        sTypes.put(4001, RadiusList.class);
        sTypes.put(4002, TypeSubtypePair.class);
        sTypes.put(4003, MdbTypeFilter.class);
        sTypes.put(4004, MdbTypeFilterList.class);
        sTypes.put(5000, TripComputerData.class);
        sTypes.put(6000, MapPoint.class);
        sTypes.put(6001, NavInfo.class);
        sTypes.put(6002, GuidancePoint.class);
        sTypes.put(6003, Route.class);
        sTypes.put(6004, ItineraryItem.class);
        sTypes.put(6005, ProximityInfo.class);
        sTypes.put(6006, LaneGuidanceInfo.class);
        sTypes.put(6007, LaneGuidanceData.class);
        sTypes.put(6009, RoadSelectionInfo.class);
        sTypes.put(7000, SyncResultList.class);
        sTypes.put(MapInfoResultList.TYPE, MapInfoResultList.class);
        sTypes.put(8000, MapInfo.class);
        sTypes.put(8001, ProductInventoryItem.class);
        sTypes.put(DskMapInfoItem.TYPE, DskMapInfoItem.class);
        sTypes.put(9000, VehicleIcon.class);
        sTypes.put(9001, MapIcon.class);
        sTypes.put(10000, Voice.class);
        sTypes.put(12000, Event.class);
        sTypes.put(25002, TransitOnlineNode.class);
        sTypes.put(50000, SearchBarSuggestion.class);
        sTypes.put(51000, Waypoint.class);
        sTypes.put(51002, Track.class);
        sTypes.put(51004, PlotPoint.class);
        sTypes.put(51008, AdventureDetails.class);
        sTypes.put(UserRoute.TYPE, UserRoute.class);
        sTypes.put(UserRoutePoint.TYPE, UserRoutePoint.class);
        sTypes.put(TrackNavPoint.TYPE, TrackNavPoint.class);
        sTypes.put(60000, GeocacheDetails.class);
        sTypes.put(60002, GeocacheUserLog.class);
        sTypes.put(GeocacheLog.TYPE, GeocacheLog.class);
        sTypes.put(GeocacheInventory.TYPE, GeocacheInventory.class);
        sTypes.put(70000, ChirpInfo.class);
        sTypes.put(80000, MarineTideTable.class);
    }

    private GalTypes() {
    }

    /**
     * @return the class of the type id, or null for an unknown id.
     */
    public static Class<?> getClass(int type) {
        // SparseArray.get returns null for an id that was never put.
        return sTypes.get(type);
    }

    /**
     * @return a creator for the type id, or null for an unknown id.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static GalCreator<?> getCreator(int type) {
        // A new creator is made on each call, and the raw type is needed because the class is only
        // known as Class<?>. For example, getCreator(1002) gives a creator for City. That creator
        // builds City, or a registered subclass of City if the parcel's id names one.
        Class<?> aClass = getClass(type);
        return aClass != null ? new GalCreator(aClass) : null;
    }
}
