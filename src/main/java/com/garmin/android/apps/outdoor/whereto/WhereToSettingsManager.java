/*
 * Builds the Where To menu entries and keeps the user's chosen order across runs. The full order
 * lives in mAllWhereToItems and is saved to preferences as a JSON array of enum ordinals plus a
 * version number; loading discards orders saved under an older version and uses the built-in
 * default order instead. The constructor loads the full order, then derives the visible list by
 * dropping entries not allowed in the current mode or not supported by the installed maps. move
 * reorders both lists together and saves at once, and a static field shares the last chosen region
 * across instances.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.content.Context;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.whereto.WhereToAdapter.WhereToItem;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.MdbTypeFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class WhereToSettingsManager extends SettingsManager
{
    /**
     * Every entry in saved order, including ones hidden now; it is what gets persisted, so hidden
     * entries keep their place.
     */
    private ArrayList<WhereToAdapter.WhereToItem> mAllWhereToItems;
    /**
     * Subset of mAllWhereToItems in the same relative order; indexes from the list view refer to
     * this list.
     */
    private ArrayList<WhereToAdapter.WhereToItem> mVisibleWhereToItems;
    
    private Context mContext;
    /**
     * Static, so every manager instance in the process sees the same value; it is not written to
     * preferences by this class.
     */
    private static CSC mLastSelectedRegion;
    
    public static final String WHERE_TO_ORDER = "where_to_order";
    public static final String WHERE_TO_VERSION = "where_to_version";
    
    /**
     * Written next to the saved order; loadWhereToOrder ignores any order whose stored version is
     * lower.
     */
    private static final int CURRENT_VERSION = 2;
    
    // Restore the default order
    public static void restoreDefaults(Context ctx)
    {
        // With both keys gone, the next load reads version -1 and the empty string, so the default
        // order is built.
        removePreference(ctx, WHERE_TO_ORDER);
        removePreference(ctx, WHERE_TO_VERSION);
    }
        
    /**
     * Ordinals are what gets saved and what indexes WhereToPickSupport, so the position of each
     * constant is part of the stored data: inserting or reordering constants changes how existing
     * saved orders and that table are read.
     */
    public enum WhereToActions 
    {
        USE_MAP,
        RECENT_FINDS,
        WAYPOINTS,
        PHOTOS_VIDEOS,
        TRACKS,
        ROUTES,
        GEOCACHES,
        ADVENTURES,
        COORDINATES,
        ALL_POIS,
        ADDRESSES,
        INTERSECTIONS,
        CITIES,
        SHOPPING,
        FOOD,
        FUEL,
        LODGING,
        ENTERTAINMENT,
        RECREATION,
        ATTRACTIONS,
        TRANSPORTATION,
        AUTO_SERVICES,
        COMMUNITY,
        HOSPITAL,
        OTHERS,
        CUSTOM_POIS,
        GEO_POINTS,
        NAMED_TRAILS,
        OBSTRUCTIONS,
        TIDES,
        CURRENTS,
        NAVAIDS,
        MARINE_SERVICES,
        ANCHORAGES,
        RESTRICTED_AREAS,
        FHS_INFO,
        FHS_FACILITIES
    } 
    
    // Whether each item (indexed by WhereToActions ordinal) is offered in pick mode
    public static boolean WhereToPickSupport[] = 
    {
        true,  // USE_MAP
        true,  // RECENT_FINDS
        true,  // WAYPOINTS
        true,  // PHOTOS_VIDEOS
        false, // TRACKS
        false, // ROUTES
        false, // GEOCACHES
        false, // ADVENTURES
        true,  // COORDINATES
        true,  // ALL_POIS
        true,  // ADDRESSES
        true,  // INTERSECTIONS
        true,  // CITIES
        true,  // SHOPPING
        true,  // FOOD
        true,  // FUEL
        true,  // LODGING
        true,  // ENTERTAINMENT
        true,  // RECREATION
        true,  // ATTRACTIONS
        true,  // TRANSPORTATION
        true,  // AUTO_SERVICES
        true,  // COMMUNITY
        true,  // HOSPITAL
        true,  // OTHERS
        false, // CUSTOM_POIS
        false, // GEO_POINTS
        false, // NAMED_TRAILS
        true,  // OBSTRUCTIONS
        true,  // TIDES
        true,  // CURRENTS
        true,  // NAVAIDS
        true,  // MARINE_SERVICES
        true,  // ANCHORAGES
        true,  // RESTRICTED_AREAS
        true,  // FHS_INFO
        true,  // FHS_FACILITIES
    };
    
    /**
     * Contains each of the 37 constants once; used whenever no saved order of the current version
     * can be read, and its sequence is the initial row order.
     */
    private static final WhereToActions[] DEFAULT_WHERE_TO_ORDER = 
    {
        // Outdoor Items
        WhereToActions.USE_MAP,
        WhereToActions.RECENT_FINDS,
        WhereToActions.WAYPOINTS,
        WhereToActions.PHOTOS_VIDEOS,
        WhereToActions.TRACKS,
        WhereToActions.ROUTES,
        WhereToActions.NAMED_TRAILS,
        WhereToActions.CUSTOM_POIS,
        WhereToActions.GEOCACHES,
        WhereToActions.ADVENTURES,
        WhereToActions.COORDINATES,
        // Territory POIs and speciality MDBs
        WhereToActions.ALL_POIS,
        WhereToActions.ADDRESSES,
        WhereToActions.INTERSECTIONS,
        WhereToActions.CITIES,
        WhereToActions.SHOPPING,
        WhereToActions.FOOD,
        WhereToActions.FUEL,
        WhereToActions.LODGING,
        WhereToActions.ENTERTAINMENT,
        WhereToActions.RECREATION,
        WhereToActions.ATTRACTIONS,
        WhereToActions.TRANSPORTATION,
        WhereToActions.AUTO_SERVICES,
        WhereToActions.COMMUNITY,
        WhereToActions.HOSPITAL,
        WhereToActions.OBSTRUCTIONS,
        WhereToActions.TIDES,
        WhereToActions.CURRENTS,
        WhereToActions.NAVAIDS,
        WhereToActions.MARINE_SERVICES,
        WhereToActions.ANCHORAGES,
        WhereToActions.RESTRICTED_AREAS,
        WhereToActions.FHS_INFO,
        WhereToActions.FHS_FACILITIES,
        WhereToActions.GEO_POINTS,
        WhereToActions.OTHERS,
    };

    /**
     * Builds one menu entry: id is the enum ordinal, icon and title come from resources, and a
     * search category is set only for map-backed entries; USE_MAP through ALL_POIS get none, so
     * the constructor never hides them for lack of map support.
     */
    private static WhereToItem createWhereToItemFromId(Context context, WhereToActions id)
    {
        WhereToItem item = new WhereToItem();
        // This ordinal is the value saved to preferences and the index into WhereToPickSupport.
        item.id = id.ordinal();

        switch(id)
        {
            case USE_MAP:
                item.icon = R.drawable.icon_map;
                item.title = context.getString(R.string.use_map_search_title);
                break;
            case RECENT_FINDS:
                item.icon = R.drawable.icon_recent_finds;
                item.title = context.getString(R.string.recents_search_title);
                break;
            case WAYPOINTS:
                item.icon = R.drawable.icon_waypoint;
                item.title = context.getString(R.string.waypoints_search_title);
                break;
            case PHOTOS_VIDEOS:
                item.icon = R.drawable.icon_photo_video;
                item.title = context.getString(R.string.photo_video_search_title);
                break;
            case TRACKS:
                item.icon = R.drawable.icon_tracks;
                item.title = context.getString(R.string.tracks_search_title);
                break;
            case ROUTES:
                item.icon = R.drawable.icon_routes;
                item.title = context.getString(R.string.routes_search_title);
                break;
            case GEOCACHES:
                item.icon = R.drawable.icon_geocaches;
                item.title = context.getString(R.string.geocaches_search_title);
                break;
            case ADVENTURES:
                item.icon = R.drawable.icon_adventures;
                item.title = context.getString(R.string.adventures);
                break;
            case COORDINATES:
                item.icon = R.drawable.icon_coordinates;
                item.title = context.getString(R.string.coordinates_title);
                break;
            case ALL_POIS:
                item.icon = R.drawable.icon_all_poi;
                item.title = context.getString(R.string.all_pois);
                break;
            case ADDRESSES:
                item.icon = R.drawable.icon_addresses;
                item.title = context.getString(R.string.address_search_title);
                // Addresses and intersections share one category, so map support shows or hides
                // both together.
                item.category = SearchManager.SearchCategory.SRCH_CAT_ADDRESS_INTERSECTION;
                break;
            case INTERSECTIONS:
                item.icon = R.drawable.icon_intersections;
                item.title = context.getString(R.string.intersection_search_title);
                item.category = SearchManager.SearchCategory.SRCH_CAT_ADDRESS_INTERSECTION;
                break;
            case CITIES:
                item.icon = R.drawable.icon_cities;
                item.title = context.getString(R.string.cities_search_title);
                item.category = SearchManager.SearchCategory.SRCH_CAT_CITIES;
                break;
            case SHOPPING:
                item.icon = R.drawable.icon_shopping;
                item.title = context.getString(R.string.category_shopping);
                item.category = SearchManager.SearchCategory.SRCH_CAT_SHOPPING;
                break;
            case FOOD:
                item.icon = R.drawable.icon_food;
                item.title = context.getString(R.string.category_food);
                item.category = SearchManager.SearchCategory.SRCH_CAT_FOOD;
                break;
            case FUEL:
                item.icon = R.drawable.icon_fuel;
                item.title = context.getString(R.string.category_fuel);
                item.category = SearchManager.SearchCategory.SRCH_CAT_FUEL;
                break;
            case LODGING:
                item.icon = R.drawable.icon_lodging;
                item.title = context.getString(R.string.category_lodging);
                item.category = SearchManager.SearchCategory.SRCH_CAT_LODGING;
                break;
            case ENTERTAINMENT:
                item.icon = R.drawable.icon_entertainment;
                item.title = context.getString(R.string.category_entertainment);
                item.category = SearchManager.SearchCategory.SRCH_CAT_ENTERTAINMENT;
                break;
            case RECREATION:
                item.icon = R.drawable.icon_recreation;
                item.title = context.getString(R.string.category_recreation);
                item.category = SearchManager.SearchCategory.SRCH_CAT_RECREATION;
                break;
            case ATTRACTIONS:
                item.icon = R.drawable.icon_attractions;
                item.title = context.getString(R.string.category_attractions);
                item.category = SearchManager.SearchCategory.SRCH_CAT_ATTRACTIONS;
                break;
            case TRANSPORTATION:
                item.icon = R.drawable.icon_transportation;
                item.title = context.getString(R.string.category_transportation);
                item.category = SearchManager.SearchCategory.SRCH_CAT_TRANSPORTATION;
                break;
            case AUTO_SERVICES:
                item.icon = R.drawable.icon_auto_services;
                item.title = context.getString(R.string.category_auto_services);
                item.category = SearchManager.SearchCategory.SRCH_CAT_AUTO_SERVICES;
                break;
            case COMMUNITY:
                item.icon = R.drawable.icon_community;
                item.title = context.getString(R.string.category_community);
                item.category = SearchManager.SearchCategory.SRCH_CAT_COMMUNITY;
                break;
            case HOSPITAL:
                item.icon = R.drawable.icon_hospitals;
                item.title = context.getString(R.string.category_hospital);
                item.category = SearchManager.SearchCategory.SRCH_CAT_HOSPITAL;
                break;
            case OTHERS:
                item.icon = R.drawable.icon_others;
                item.title = context.getString(R.string.category_other);
                item.category = SearchManager.SearchCategory.SRCH_CAT_OTHER;
                break;
            case CUSTOM_POIS:
                item.icon = R.drawable.icon_extras;
                item.title = context.getString(R.string.category_extras);
                item.category = SearchManager.SearchCategory.SRCH_CAT_EXTRAS;
                break;
            case GEO_POINTS:
                item.icon = R.drawable.icon_geo_points;
                item.title = context.getString(R.string.category_geo_points);
                item.category = SearchManager.SearchCategory.SRCH_CAT_GEO_POINTS;
                break;
            case NAMED_TRAILS: 
                item.icon = R.drawable.icon_named_trail;
                item.title = context.getString(R.string.category_named_trails);
                item.category = SearchManager.SearchCategory.SRCH_CAT_NAMED_TRAIL;
                break;
            case OBSTRUCTIONS:
                item.icon = R.drawable.icon_obstructions;
                item.title = context.getString(R.string.category_obstructions);
                item.category = SearchManager.SearchCategory.SRCH_CAT_OBSTRUCTIONS;
                break;
            case TIDES:
                item.icon = R.drawable.icon_tides;
                item.title = context.getString(R.string.category_tides);
                item.category = SearchManager.SearchCategory.SRCH_CAT_TIDES;
                break;
            case CURRENTS:
                item.icon = R.drawable.icon_currents;
                item.title = context.getString(R.string.category_currents);
                item.category = SearchManager.SearchCategory.SRCH_CAT_CURRENTS;
                break;
            case NAVAIDS:
                item.icon = R.drawable.icon_navaids;
                item.title = context.getString(R.string.category_navaids);
                item.category = SearchManager.SearchCategory.SRCH_CAT_NAVAIDS;
                break;
            case MARINE_SERVICES: 
                item.icon = R.drawable.icon_marine_services;
                item.title = context.getString(R.string.category_marine_services);
                item.category = SearchManager.SearchCategory.SRCH_CAT_MARINE_SERVICES;
                break;
            case ANCHORAGES:
                item.icon = R.drawable.icon_anchorages;
                item.title = context.getString(R.string.category_anchorages);
                item.category = SearchManager.SearchCategory.SRCH_CAT_ANCHORAGES;
                break;
            case RESTRICTED_AREAS:
                item.icon = R.drawable.icon_restricted;
                item.title = context.getString(R.string.category_restricted_areas);
                item.category = SearchManager.SearchCategory.SRCH_CAT_RESTRICTED_AREAS;
                break;
            case FHS_INFO:
                item.icon = R.drawable.icon_hunt_fish;
                item.title = context.getString(R.string.category_fhs);
                item.category = SearchManager.SearchCategory.SRCH_CAT_FHS_INFO;
                break;
            case FHS_FACILITIES:
                item.icon = R.drawable.icon_marine_facilities;
                item.title = context.getString(R.string.category_fhs_fac);
                item.category = SearchManager.SearchCategory.SRCH_CAT_FHS_FACILITIES;
                break;
        }
        
        return item;
    }
    
    /**
     * filter is passed to SearchManager.isSupported for each categorized entry; isPickAction
     * selects which entries are eligible at all.
     */
    public WhereToSettingsManager(Context context, MdbTypeFilter filter, boolean isPickAction)
    {
        mContext = context;
        loadWhereToOrder();

        // "Use Map" is only shown in pick mode, and the choices
        // are limited in pick mode.
        mVisibleWhereToItems = new ArrayList<WhereToItem>(mAllWhereToItems.size());
        // Iterating the full list keeps the visible list in the user's saved order.
        for (WhereToItem item : mAllWhereToItems)
        {
            // In pick mode an entry is dropped when its WhereToPickSupport slot is false, e.g.
            // TRACKS (ordinal 4); outside pick mode only USE_MAP is dropped.
            if (isPickAction && !WhereToPickSupport[item.id])
                continue;
            else if (!isPickAction && WhereToActions.USE_MAP.ordinal() == item.id )
                continue;
            
            // Items with a search category are shown only if the maps support it
            if (item.category == null)
                mVisibleWhereToItems.add(item);
            else if (SearchManager.isSupported(filter, item.category, null))
                mVisibleWhereToItems.add(item);
        }
    }
    
    /**
     * Returns the same list object the manager reorders, so a caller holding it sees the changes
     * move makes.
     */
    public ArrayList<WhereToItem> getWhereToItems()
    {
        return mVisibleWhereToItems;
    }
    
    public void move(int fromPrew, int toPrew)
    {
        // Prew (Preference Index) indexes are visible in the list view
        // They are filtered by whether they are supported and are do
        // not change.
        
        // All indexes are non-filitered (allWhereToItems) and contain
        // all the items 
        
        WhereToItem itemToMove = mVisibleWhereToItems.get(fromPrew);
        // The item now at the target row; the moved item takes its place.
        WhereToItem windowItem = mVisibleWhereToItems.get(toPrew);
        
        int indexAllFrom = -1;
        int indexAllTo = -1;
        
        // Both positions must be found in the full list, where hidden entries sit between the
        // visible ones.
        for (int i = 0; i < mAllWhereToItems.size(); ++i)
        {
            WhereToItem item = mAllWhereToItems.get(i);
            // Because of the else-if, when fromPrew equals toPrew both names refer to one item and
            // only indexAllTo is set, so the guard below skips the move and nothing is saved.
            if (item.id == windowItem.id)
                indexAllTo = i;
            else if (item.id == itemToMove.id)
                indexAllFrom = i;
        }
        
        if (indexAllTo != -1 && indexAllFrom != -1)
        {
            // Removing first and then inserting at the target's old index works the same way in
            // both lists. Example: full [A,H,B,C] with H hidden, visible [A,B,C], move(0,2): full
            // becomes [H,B,C,A] and visible [B,C,A], so A lands after C in both.
            WhereToItem itemToMoveAll = mAllWhereToItems.get(indexAllFrom);
            
            // Move the selected item
            mAllWhereToItems.remove(indexAllFrom);
            mAllWhereToItems.add(indexAllTo, itemToMoveAll);

            mVisibleWhereToItems.remove(fromPrew);
            mVisibleWhereToItems.add(toPrew, itemToMoveAll);
            
            // Every successful move is written to preferences at once.
            saveWhereToOrder();
        }
    }
    
    // Load the order from settings or fall back to the defaults
    private void loadWhereToOrder()
    {
        String whereToOrderString = SettingsManager.getStringPreference(mContext, WHERE_TO_ORDER, "");
        // A missing version reads as -1, which is below CURRENT_VERSION, so an order saved without
        // a version is dropped too.
        int version = SettingsManager.getIntPreference(mContext, WHERE_TO_VERSION, -1);
        
        // Orders saved by an older version are discarded.
        if (version < CURRENT_VERSION)
            whereToOrderString = "";
        
        mAllWhereToItems = new ArrayList<WhereToItem>();

        // An empty string means no usable saved order, so the JSON parse is skipped.
        if (!whereToOrderString.isEmpty())
        {
            // Load Order from preferences 
            try
            {
                JSONArray items = new JSONArray(whereToOrderString);
                for (int i = 0; i < items.length(); ++i)
                {
                    // Each number is an enum ordinal, mapped back through WhereToActions.values();
                    // for example 2 becomes WAYPOINTS.
                    int itemIndex = items.getInt(i);
                    WhereToItem item = createWhereToItemFromId(mContext, WhereToActions.values()[itemIndex]);
                    mAllWhereToItems.add(item);
                }
                // A parsed order is complete, so the default loop below is skipped.
                return;
            }
            catch (JSONException e)
            {
                // Just use the defaults below
            }
        }

        // Use the defaults
        for (WhereToActions id : DEFAULT_WHERE_TO_ORDER )
        {
            // Entries are built in DEFAULT_WHERE_TO_ORDER sequence.
            WhereToItem item = createWhereToItemFromId(mContext, id);
            mAllWhereToItems.add(item);
        }
    }    
    
    /**
     * Stores the full list, hidden entries included, so an entry hidden under one map set keeps
     * its place when it becomes visible again.
     */
    private void saveWhereToOrder()
    {
        // Save as a json array of integers
        JSONArray whereToSaver = new JSONArray();

        for (WhereToItem item : mAllWhereToItems )
        {
            // Only the ordinal is stored; icon, title and category are rebuilt from it on load.
            // Three entries USE_MAP, RECENT_FINDS, WAYPOINTS would be saved as [0,1,2].
            whereToSaver.put(item.id);   
        }

        String whereToOrderString = whereToSaver.toString();
        SettingsManager.setPreference(mContext, WHERE_TO_ORDER, whereToOrderString);
        // Stamping CURRENT_VERSION makes the next load accept this order.
        SettingsManager.setPreference(mContext, WHERE_TO_VERSION, CURRENT_VERSION);
    }
    
    public static CSC getLastRegion()
    {
        return mLastSelectedRegion;
    }
    
    public static void setLastRegion(CSC lastRegion)
    {
        mLastSelectedRegion = lastRegion;
    }
}
