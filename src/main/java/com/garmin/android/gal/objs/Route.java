package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garmin.android.framework.util.AsyncResults;
import com.garmin.android.framework.util.AsyncTask;
import com.garmin.android.gal.internal.GalCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Route - holds the itinerary, usage mode and data of a route.
 * 
 */
public class Route extends GalObject {

    private static final String TAG = Route.class.getName();

    /** The creator object. */
    public static Parcelable.Creator<Route> CREATOR = new GalCreator<Route>(Route.class);

    /**
     * Route usage mode : Unknown Automotive Pedestrian Marine Multi-Modal Multi-Modal No-Times
     * Bicycle Invalid
     * 
     */
    public enum Mode {
        /**
         * Ordinals are the stored form: writeObjectBody writes ordinal() and both read paths index
         * values(). Reordering or inserting constants changes what existing data decodes to.
         */
        MODE_UNKNOWN, MODE_AUTOMOTIVE, MODE_PEDESTRIAN, MODE_MARINE, MODE_MULTI_MODAL, MODE_MULTI_MODAL_NO_TIMES, MODE_BICYCLE, MODE_INVALID
    }

    /**
     * NavMode is used to indicate which leg of the route or goto is currently being navigated.
     * 
     */
    public enum NavMode {
        NAV_INACTIVE, NAV_GOTO_ON, NAV_GOTO_OFF, NAV_RTE_LEG, NAV_ROAD_LEG, NAV_SILENT_ROAD_LEG, NAV_ROAD_ARRIVED
    }

    /** The overall usage mode of this route (Automotive, Marine, etc.) */
    private Mode                 mUsageMode;
    /**
     * The object can contain a list of ordered via locs, or multiple routes concatenated together.
     */
    private List<ItineraryItem>  mItinerary;
    private byte[]               mData;

    /**
     * A Route object constructed with the provided data.
     * 
     * @param aItinerary The list of ItineraryItems in the route.
     * @param aUsageMode The ordinal of the route usage mode; out of range values give MODE_INVALID.
     * @param aData The additional route data.
     */
    public Route(List<ItineraryItem> aItinerary, int aUsageMode, byte[] aData) {
        super(6003);

        // The itinerary list and the data array are kept by reference, not copied.
        mItinerary = aItinerary;
        // An ordinal of -1 or 8 or more falls back to MODE_INVALID here. The parcel path falls
        // back to MODE_UNKNOWN instead.
        try {
            mUsageMode = Mode.values()[aUsageMode];
        } catch (IndexOutOfBoundsException e) {
            mUsageMode = Mode.MODE_INVALID;
        }
        mData = aData;
    }

    /**
     * A Route object constructed from a Parcel.
     * 
     * @param aParcel The Parcel from which to read the Route.
     */
    public Route(Parcel aParcel) {
        super(6003, aParcel);
    }

    /**
     * Gets the route data as bytes that may be stored to a file for later use.
     * 
     * @return the route data
     */
    public byte[] getData() {
        return mData;
    }

    /**
     * Gets the itinerary of the route.
     * 
     * @return the list of itinerary stops along the route.
     */
    public List<ItineraryItem> getItinerary() {
        return mItinerary;
    }

    /**
     * Gets the usage mode (Automotive, Marine, etc) of this route.
     * 
     * @return the usage mode of this route.
     */
    public Mode getUsageMode() {
        return mUsageMode;
    }

    /*
     * Read object params from Parcel
     * 
     * @param aParcel Parcel to read
     */
    @Override
    protected void readObjectBody(Parcel aParcel) {
        // Starts a new list on every read. The count prefix tells how many items follow.
        mItinerary = new ArrayList<ItineraryItem>();
        int count = aParcel.readInt();
        for (int i = 0; i < count; i++) {
            mItinerary.add(ItineraryItem.CREATOR.createFromParcel(aParcel));
        }
        // The byte array comes after all items and before the mode, mirroring writeObjectBody.
        mData = aParcel.createByteArray();
        try {
            // An out-of-range ordinal becomes MODE_UNKNOWN and is logged instead of aborting the
            // read.
            mUsageMode = Mode.values()[aParcel.readInt()];
        } catch (ArrayIndexOutOfBoundsException e) {
            mUsageMode = Mode.MODE_UNKNOWN;
            Log.e(TAG, "Failed to read route usage mode: " + e.getMessage()
                    + ". Defaulting to unknown.");
        }
    }

    /*
     * Write object params to Parcel
     * 
     * @param aParcel Parcel to write
     * 
     * @param aFlags Flags to set
     */
    @Override
    protected void writeObjectBody(Parcel aParcel, int aFlags) {
        // Layout: item count, each item, byte array, usage-mode ordinal. readObjectBody depends on
        // this order.
        int count = mItinerary.size();
        Log.d("Route", "Writing object body... size: " + count);
        aParcel.writeInt(count);
        for (int i = 0; i < count; i++) {
            Log.d("Route", "Writing ItineraryItem #" + i);
            mItinerary.get(i).writeToParcel(aParcel, aFlags);
        }
        aParcel.writeByteArray(mData);
        aParcel.writeInt(mUsageMode.ordinal());
    }

    /**
     * Gets the total ETE for the route.
     * 
     * @return the total ETE.
     */
    public long getTotalETE() {
        // Sums each item's ETE into a long. An empty itinerary gives 0.
        int count = mItinerary.size();
        long total = 0;
        for (int i = 0; i < count; i++)
            total += mItinerary.get(i).getETE();

        return total;
    }

    /**
     * Gets the total distance of the route.
     * 
     * @return the total distance.
     */
    public double getTotalDistance() {
        // An empty itinerary gives 0.0.
        int count = mItinerary.size();
        double total = 0;
        for (int i = 0; i < count; i++)
            total += mItinerary.get(i).getDistance();

        return total;
    }

    /**
     * Generate a list of routes.
     * 
     * @param aViaPoints : the via points.
     * @param aVehicleProfiles : the usage modes.
     * @param aStartTime : the start time.
     * 
     * @return always null.
     * 
     */
    public static AsyncTask<AsyncResults<Route>> create(List<MapPoint> aViaPoints,
            List<Mode> aVehicleProfiles, long aStartTime) {

        return null;
    }

    /**
     * Calculate optimum order of multiple passthru points.
     * 
     * @param aViaPoints : the list of via locations.
     * @return always null.
     */
    public static AsyncTask<AsyncResults<MapPoint>> computeOptimumViaOrder(List<MapPoint> aViaPoints) {

        return null;
    }

    /**
     * Gets the localized string for initializing a route calculation.
     * 
     * @return always null.
     */
    public static AsyncTask<String> getCalculatingText() {

        return null;
    }

    /**
     * Checks whether any map was found for this route.
     * 
     * @return always null.
     */
    public AsyncTask<Boolean> mapFound() {

        return null;
    }

    
}
