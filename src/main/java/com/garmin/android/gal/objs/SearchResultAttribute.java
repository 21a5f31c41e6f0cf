package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

/**
 * Helper class to read the {@link SearchResult} attached to the Attribute portion of a Place
 * Object.
 */
public class SearchResultAttribute {

    public static final String SEARCH_RESULT = "search_result";

    public static boolean hasSearchResult(Place place) {
        return place.getAttributes().containsKey(SEARCH_RESULT);
    }

    public static SearchResult getSearchResult(Place place) {
        return place.getAttributes().getParcelable(SEARCH_RESULT);
    }
}
