package com.garmin.android.gal.objs;

import android.os.Bundle;

import com.garmin.android.framework.util.location.Place;

/**
 * Static accessors for the geocache values held in a Place's attribute bundle, under the keys below.
 */
public class GeocacheInfoAttribute {

    /** String: the cache code, such as "GC1234". */
    public static final String GEOCACHE_GC_CODE = "geocache_gc_code";
    /** String: the cache type as the cache file names it, such as "Traditional Cache"; see getTypeForString. */
    public static final String GEOCACHE_TYPE = "geocache_type";
    /** Float ratings, 1 to 5. A place with a difficulty is a geocache (hasGeocacheRating). */
    public static final String GEOCACHE_DIFFICULTY = "geocache_difficulty";
    public static final String GEOCACHE_TERRAIN = "geocache_terrain";
    public static final String GEOCACHE_AWESOMENESS = "geocache_awesomeness";
    /**
     * Float: for a VendorOX cache the size rating, 1 to 5; for others the container code, the index of its size in
     * SIZE_CODES (0 not chosen, 1 micro, 2 small, 3 regular, 4 large, 5 virtual, 6 other, 7 nano).
     */
    public static final String GEOCACHE_SIZE = "geocache_size";
    /** Int: the GeocacheVendor ordinal; absent means VendorGroundspeak. */
    public static final String GEOCACHE_VENDOR = "geocache_vendor";

    public enum GeocacheType {
        Traditional,
        Multi,
        /** A puzzle (mystery) cache. */
        Unknown,
        Virtual,
        Letterbox,
        Earth,
        Event,
        MegaEventCache,
        Wherigo,
        /** A cache-in trash-out event. */
        TrashOut,
        Webcam
    }

    public enum GeocacheSize {
        Micro("Micro"),
        Nano("Nano"),
        Small("Small"),
        Regular("Regular"),
        Large("Large"),
        Virtual("Virtual"),
        Other("Other"),
        NotChosen("Not chosen");

        private final String mLabel;

        GeocacheSize(String label) {
            mLabel = label;
        }
    }

    public enum GeocacheVendor {
        VendorGroundspeak,
        VendorOX
    }

    private static final GeocacheSize[] SIZE_CODES = { GeocacheSize.NotChosen, GeocacheSize.Micro,
            GeocacheSize.Small, GeocacheSize.Regular, GeocacheSize.Large, GeocacheSize.Virtual, GeocacheSize.Other,
            GeocacheSize.Nano };

    public static boolean hasGCCode(Place place) {
        return place.getAttributes().containsKey(GEOCACHE_GC_CODE);
    }

    /**
     * @return the cache code, or "" when there is none.
     */
    public static String getGCCode(Place place) {
        return place.getAttributes().getString(GEOCACHE_GC_CODE, "");
    }

    public static boolean hasType(Place place) {
        return place.getAttributes().containsKey(GEOCACHE_TYPE);
    }

    public static GeocacheType getType(Place place) {
        return getTypeForString(place.getAttributes().getString(GEOCACHE_TYPE));
    }

    /**
     * Reads a type as a cache file names it ("Multi-cache", "Unknown Cache", "Cache In Trash Out Event"...) or as
     * the constant's name. A null or unknown string gives Traditional.
     */
    public static GeocacheType getTypeForString(String type) {
        String s = type != null ? type.toLowerCase() : "";
        if (s.contains("mega")) {
            return GeocacheType.MegaEventCache;
        } else if (s.contains("trash")) {
            return GeocacheType.TrashOut;
        } else if (s.contains("multi")) {
            return GeocacheType.Multi;
        } else if (s.contains("unknown") || s.contains("mystery") || s.contains("puzzle")) {
            return GeocacheType.Unknown;
        } else if (s.contains("virtual")) {
            return GeocacheType.Virtual;
        } else if (s.contains("letterbox")) {
            return GeocacheType.Letterbox;
        } else if (s.contains("earth")) {
            return GeocacheType.Earth;
        } else if (s.contains("event")) {
            return GeocacheType.Event;
        } else if (s.contains("wherigo")) {
            return GeocacheType.Wherigo;
        } else if (s.contains("webcam")) {
            return GeocacheType.Webcam;
        }
        return GeocacheType.Traditional;
    }

    public static boolean hasGeocacheRating(Place place) {
        return place.getAttributes().containsKey(GEOCACHE_DIFFICULTY);
    }

    /**
     * This and the other rating getters give 0 when the rating is absent.
     */
    public static float getDifficulty(Place place) {
        return place.getAttributes().getFloat(GEOCACHE_DIFFICULTY, 0f);
    }

    public static float getTerrain(Place place) {
        return place.getAttributes().getFloat(GEOCACHE_TERRAIN, 0f);
    }

    public static float getAwesomeness(Place place) {
        return place.getAttributes().getFloat(GEOCACHE_AWESOMENESS, 0f);
    }

    public static float getSize(Place place) {
        return place.getAttributes().getFloat(GEOCACHE_SIZE, 0f);
    }

    public static GeocacheVendor getVendor(Place place) {
        final Bundle attributes = place.getAttributes();
        int vendor = attributes.getInt(GEOCACHE_VENDOR, GeocacheVendor.VendorGroundspeak.ordinal());
        return vendor == GeocacheVendor.VendorOX.ordinal() ? GeocacheVendor.VendorOX
                : GeocacheVendor.VendorGroundspeak;
    }

    public static GeocacheSize getSizeType(Place place, boolean nanoAsMicro) {
        return getSizeTypeForSize(getSize(place), nanoAsMicro);
    }

    /**
     * @param size a container code (see GEOCACHE_SIZE); codes outside the list give NotChosen.
     * @param nanoAsMicro whether a nano container counts as micro.
     */
    public static GeocacheSize getSizeTypeForSize(float size, boolean nanoAsMicro) {
        int code = Math.round(size);
        GeocacheSize sizeType = (code >= 0 && code < SIZE_CODES.length) ? SIZE_CODES[code] : GeocacheSize.NotChosen;
        return (nanoAsMicro && sizeType == GeocacheSize.Nano) ? GeocacheSize.Micro : sizeType;
    }

    /**
     * @return the size's name in English.
     */
    public static String getStringForSize(GeocacheSize size) {
        return size.mLabel;
    }
}
