package com.garmin.android.apps.outdoor.util;

/**
 * This class contains constants used inside the application.
 */
public class IntentUtils {

    /**
     * Extra data to specify where a search should be near.
     */
    public static final String EXTRA_SEARCH_NEAR = "searchNear";

    /**
     * Extra data to specify the type of location a search should be near.
     */
    public static final String EXTRA_SEARCH_NEAR_TYPE = "searchNearType";

    /**
     * Extra data used to set a CategoryList selected.
     */
    public static final String EXTRA_SELECT_MODE = "selectMode";

    /**
     * Extra data used in a CategoryList to tell if the CategoryList was executed for a Waypoint save.
     */
    public static final String EXTRA_MODE = "saveMode";

    /**
     * Extra data used in a CategoryList to get the Category parent.
     */
    public static final String EXTRA_CATEGORY = "category";

    /**
     * Extra data used in a CategoryList to get the Category selected.
     */
    public static final String EXTRA_SUBCATEGORY = "subcategory";

    /**
     * Extra data used to pass an action text.
     */
    public static final String EXTRA_ACTION_TEXT = "actionText";

    /**
     * Extra data used in a WaypointProperties to set the Title.
     */
    public static final String EXTRA_TITLE = "title";

    /**
     * Extra data used to get a GeocacheFilter from a Intent.
     */
    public static final String EXTRA_FILTER = "filter";

    /**
     * Extra data used to get a supported GeocacheFilter from a Intent.
     */
    public static final String EXTRA_SUPPORTED_FILTER = "supportedFilter";

    /**
     * Extra data used to get a TrackAgent from a Intent.
     */
    public static final String EXTRA_TRACK = "track";

    /**
     * Extra data used to pass a TrackAgent ID between activities.
     */
    public static final String EXTRA_TRACK_ID = "trackId";


    /**
     * Extra data used to pass a TrackAgent name between activities.
     */
    public static final String EXTRA_TRACK_NAME = "trackName";

    /**
     * Extra data used to get a Place from a Intent.
     */
    public static final String EXTRA_PLACE = "com.garmin.android.location.Place";

    /**
     * This extra data is used by the region explorer to pass the region of the corresponding GeocacheTreeItem to the Zone Preview.
     */
    public static final String EXTRA_REGION = "region";

    /**
     * Extra result flag to indicate the caller intent to go to Home.
     */
    public static final int RESULT_HOME = 1;
    
    /**
     * Extra data used to get a GeocacheDetails from the Intent.
     */
    public static final String EXTRA_REVIEW_DETAILS = "reviewDetails";
    
    /**
	 * Extra data used to archive a track.
	 */
	public static final String EXTRA_ARCHIVE_TRACK = "archivedTrack";
}
