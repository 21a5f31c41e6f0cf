package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Class providing the Type definitions and access to the marine
 * chart info attribute associated with a Waypoint.
 *
 */
public class MdbMarineChartInfoAttribute
{
    /**
     * Identifier for accessing the chart ID attribute (byte array) of a Marine facility.
     */
    public static final String CHART_ID = "marine_chart_id";

    /**
     * Return the chart ID from a Place object.
     *
     * @param place {@link Place} from which to get the chart ID.
     * @return Chart ID
     */
    public static byte[] getChartID(Place place)
    {
        // Returns null when no chart ID is stored. hasChartID tells absence apart from a stored
        // null.
        return place.getAttributes().getByteArray(CHART_ID);
    }

    /**
     * Check if the {@link Place} has a Chart ID.
     *
     * @param place {@link Place} to check.
     * @return <code>true</code> if there is a Chart ID.
     */
    public static boolean hasChartID(Place place)
    {
        return place.getAttributes().containsKey(CHART_ID);
    }

    /**
     * Sets the Place's Chart ID value
     * 
     * @param place The {@link Place} into which the chart ID will be set.
     * @param chartIDArray The Array of bytes containing the Chart ID.
     */
    public static void setChartID(Place place, byte[] chartIDArray)
    {
        // Stores under CHART_ID, replacing any earlier chart ID. place must not be null.
        place.getAttributes().putByteArray(CHART_ID, chartIDArray);
    }
}
