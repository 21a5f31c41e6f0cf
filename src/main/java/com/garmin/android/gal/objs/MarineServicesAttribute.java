package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Class providing the Type definitions and access to the marine Services
 * attribute associated with a Waypoint.
 */
public class MarineServicesAttribute
{
    /**
     * Identifier for accessing the marine services attribute ({@link String})
     * of a Marine Service facility.
     */
    public static final String MARINE_SVCS_ID = "marine_services";

    /**
     * Return the marine services string from a Place object.
     *
     * @param place The {@link Place} to find the string.
     * @return The string.
     */
    public static String getMarineServicesString(Place place)
    {
        // Returns null when the key is absent. Use hasMarineServicesString to tell a missing key
        // from a stored null.
        return place.getAttributes().getString(MARINE_SVCS_ID);
    }

    /**
     * Check if the Place has a services string.
     *
     * @param place The {@link Place} to check.
     * @return {@code true} if a string is found.
     */
    public static boolean hasMarineServicesString(Place place)
    {
        return place.getAttributes().containsKey(MARINE_SVCS_ID);
    }

    /**
     * Set the marine services string for the Place.
     *
     * @param place The {@link Place} on which to set the string.
     * @param field The String to set.
     */
    public static void setMarineServicesString(Place place, String field)
    {
        // Replaces any earlier value stored under MARINE_SVCS_ID. place must not be null, since
        // its attributes are read directly.
        place.getAttributes().putString(MARINE_SVCS_ID, field);
    }
}
