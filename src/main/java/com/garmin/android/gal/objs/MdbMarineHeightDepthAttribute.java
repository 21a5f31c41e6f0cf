package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Class providing the Type definitions and access to the marine
 * height and depth values associated with a Waypoint.
 *
 */
public class MdbMarineHeightDepthAttribute
{
    /**
     * Used as the return value from {@code getHeight},
     * {@code getDepth}, {@code getMaxDepth} and {@code
     * getMinDepth} if the associated ID has not been set in the PLace
     * object.
     */
    public static final float INV_FLOAT = 9.9e24F;

    /**
     * Identifier for accessing the height of a Marine facility.
     */
    public static final String HEIGHT_ID = "marine_height";

    /**
     * Identifier for accessing the depth of a Marine facility.
     */
    public static final String DEPTH_ID = "marine_depth";

    /**
     * Identifier for accessing the minimum depth of a Marine facility.
     */
    public static final String MIN_DEPTH_ID = "marine_mindepth";

    /**
     * Identifier for accessing the maximum depth of a Marine facility.
     */
    public static final String MAX_DEPTH_ID = "marine_maxdepth";

    // Height

    /**
     * Return the MDB Vertical Height of the marine facility from a
     * Place object. In some cases, the vertical height of the marine
     * facility will be undefined in the MDB. In that case, the float
     * INV_FLOAT is returned from a {@code Place}.
     *
     * @param place Place to get the MDB Vertical Height.
     * @return Vertical height of the marine facility.
     */
    public static float getHeight(Place place)
    {
        // INV_FLOAT is the default for a missing key. A stored value equal to INV_FLOAT therefore
        // cannot be told apart from a missing one here.
        return place.getAttributes().getFloat(HEIGHT_ID, INV_FLOAT);
    }

    /**
     * Check if the Place has the MDB Vertical Height.
     *
     * @param place {@link Place} to check.
     * @return {@code true} if the MDB Vertical Height was set in the Place.
     */
    public static boolean hasHeight(Place place)
    {
        // Checks key presence only. It is true even when the stored value equals INV_FLOAT.
        return place.getAttributes().containsKey(HEIGHT_ID);
    }

    /**
     * Set the VerticalHeight in the Place.
     *
     * @param place {@link Place} to set the Height.
     * @param height The Height in float format.
     */
    public static void setHeight(Place place, float height)
    {
        // Any float is stored as given, including INV_FLOAT. After storing INV_FLOAT, hasHeight
        // reports true while getHeight returns the undefined marker.
        place.getAttributes().putFloat(HEIGHT_ID, height);
    }

    // Depth

    /**
     * Return the MDB Depth of the marine facility from a Place
     * object.
     *
     * In some cases, the MDB Depth of the marine facility will be
     * undefined. In that case, the float INV_FLOAT is returned from a
     * {@code Place}.
     *
     * @param place Place to get the MDB Depth.
     * @return MDB Depth of the marine facility.
     */
    public static float getDepth(Place place)
    {
        // Same sentinel rule as getHeight. Check hasDepth when a real value must be told apart
        // from INV_FLOAT.
        return place.getAttributes().getFloat(DEPTH_ID, INV_FLOAT);
    }

    /**
     * Check if the Place has the MDB Depth.
     *
     * @param place {@link Place} to check.
     * @return {@code true} if the MDB Depth was set in the Place.
     */
    public static boolean hasDepth(Place place)
    {
        return place.getAttributes().containsKey(DEPTH_ID);
    }

    /**
     * Set the MDB Depth in the Place.
     *
     * @param place {@link Place} to set the MDB Depth.
     * @param depth The MDB Depth in float format.
     */
    public static void setDepth(Place place, float depth)
    {
        // Replaces any earlier depth stored under DEPTH_ID.
        place.getAttributes().putFloat(DEPTH_ID, depth);
    }

    // Max Depth

    /**
     * Return the MDB Max Depth of the marine facility from a Place
     * object.
     *
     * In some cases, the MDB Max Depth of the marine facility will be
     * undefined. In that case, the float INV_FLOAT is returned from a
     * {@code Place}.
     *
     * @param place Place to get the MDB Max Depth.
     * @return MDB Max Depth of the marine facility.
     */
    public static float getMaxDepth(Place place)
    {
        // Same sentinel rule as getHeight. A missing maximum depth reads as INV_FLOAT.
        return place.getAttributes().getFloat(MAX_DEPTH_ID, INV_FLOAT);
    }

    /**
     * Check if the Place has the MDB Max Depth.
     *
     * @param place {@link Place} to check.
     * @return {@code true} if the MDB Max Depth was set in the Place.
     */
    public static boolean hasMaxDepth(Place place)
    {
        return place.getAttributes().containsKey(MAX_DEPTH_ID);
    }

    /**
     * Set the MDB Max Depth in the Place.
     *
     * @param place {@link Place} to set the MDB Max Depth.
     * @param depth The MDB Max Depth in float format.
     */
    public static void setMaxDepth(Place place, float depth)
    {
        // Stored independently of MIN_DEPTH_ID and DEPTH_ID. No ordering between minimum, maximum
        // and depth is enforced.
        place.getAttributes().putFloat(MAX_DEPTH_ID, depth);
    }

    // Min Depth

    /**
     * Return the MDB Min Depth of the marine facility from a Place
     * object.
     *
     * In some cases, the MDB Min Depth of the marine facility will be
     * undefined. In that case, the float INV_FLOAT is returned from a
     * {@code Place}.
     *
     * @param place Place to get the MDB Min Depth.
     * @return MDB Min Depth of the marine facility.
     */
    public static float getMinDepth(Place place)
    {
        // Same sentinel rule as getHeight. A missing minimum depth reads as INV_FLOAT.
        return place.getAttributes().getFloat(MIN_DEPTH_ID, INV_FLOAT);
    }

    /**
     * Check if the Place has the MDB Min Depth.
     *
     * @param place {@link Place} to check.
     * @return {@code true} if the MDB Min Depth was set in the Place.
     */
    public static boolean hasMinDepth(Place place)
    {
        return place.getAttributes().containsKey(MIN_DEPTH_ID);
    }

    /**
     * Set the MDB Min Depth in the Place.
     *
     * @param place {@link Place} to set the MDB Min Depth.
     * @param depth The MDB Min Depth in float format.
     */
    public static void setMinDepth(Place place, float depth)
    {
        place.getAttributes().putFloat(MIN_DEPTH_ID, depth);
    }
}
