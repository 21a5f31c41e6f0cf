/*
 * Maps the point-of-interest categories and subcategories a caller can choose onto the type
 * filters the map database reports as supported, gives display labels and icons for them, and
 * wraps each remote search call in an async task. A caller first gets an MdbTypeFilter from one of
 * the getSupportedFilters tasks. It then passes that filter to getSearchCategories and
 * getSubCategories, which test each candidate through the private isSupported against the
 * type/subtype pairs that GmapConstants lists for that choice. getCategoryLabel, getCategoryIcon
 * and getSubCategoryLabel turn the chosen constants into string resources and drawable ids. The
 * remaining static factories each build a GalAsyncTask or GalIteratorAsyncTask whose doCall or
 * getIterator forwards its captured arguments to ServiceManager.getService() and gives back null
 * when the remote call throws; nothing here holds state between calls.
 */
package com.garmin.android.gal.jni;

import android.content.res.Resources;
import android.os.RemoteException;

import com.garmin.android.gal.internal.GalAsyncTask;
import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.CityStateCountryStrings;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GeocacheFilter;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.Intersection;
import com.garmin.android.gal.objs.MdbTypeFilter;
import com.garmin.android.gal.objs.MdbTypeFilterList;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Street;
import com.garmin.android.gal.objs.TypeSubtypePair;
import com.garmin.android.gal.search.GmapConstants;
import com.garmin.android.gal.service.ServiceManager;
import com.garmin.android.lib.gal.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The Search Manager supplies methods for obtaining information from the database and with
 * performing searches for points-of-interest, addresses, and other searchable items.
 */
public class SearchManager
{
    /** The maximum number of search results to be retrieved at a time. */
    public static final int MAX_RESULTS = 50;
    
    /**
     * One flat list of subcategories for every category, arranged in blocks, each category's block
     * opening with its *_ALL constant. Declaration order fixes ordinal() and the order of
     * values(), so inserting a constant in the middle shifts the ordinal of every constant after
     * it. Which category a constant belongs to is not stored in the enum; only the switch cases in
     * getSubCategories and the GmapConstants lookup tie a subcategory to its SearchCategory.
     */
    public enum SubCategory
    {
        /**
         * getSubCategories adds SRCH_FOOD_SUBCAT_ALL to the food list with no check, while each
         * other constant in this first run, AMERICAN through STEAK_GRILL, is offered only after
         * isSupported passes for it against the food category.
         */
        SRCH_FOOD_SUBCAT_ALL,
        SRCH_FOOD_SUBCAT_AMERICAN,
        SRCH_FOOD_SUBCAT_ASIAN,
        SRCH_FOOD_SUBCAT_BAGEL_DONUT,
        SRCH_FOOD_SUBCAT_BBQ,
        SRCH_FOOD_SUBCAT_BRITISH,
        SRCH_FOOD_SUBCAT_CAFE,
        SRCH_FOOD_SUBCAT_CHINESE,
        SRCH_FOOD_SUBCAT_DELI,
        SRCH_FOOD_SUBCAT_FAST_FOOD,
        SRCH_FOOD_SUBCAT_FRENCH,
        SRCH_FOOD_SUBCAT_GERMAN,
        SRCH_FOOD_SUBCAT_INTL,
        SRCH_FOOD_SUBCAT_ITALIAN,
        SRCH_FOOD_SUBCAT_MEXICAN,
        SRCH_FOOD_SUBCAT_OTHER,
        SRCH_FOOD_SUBCAT_PIZZA,
        SRCH_FOOD_SUBCAT_SEAFOOD,
        SRCH_FOOD_SUBCAT_SPECIALTY,
        SRCH_FOOD_SUBCAT_STEAK_GRILL,

        /**
         * From this second food run getSubCategories tests only INDIAN and VEGETARIAN; every other
         * constant here has a label in getSubCategoryLabel but does not appear in the list that
         * method builds.
         */
        SRCH_FOOD_SUBCAT_AFRICAN,
        SRCH_FOOD_SUBCAT_AUSTRALIAN,
        SRCH_FOOD_SUBCAT_AUSTRIAN,
        SRCH_FOOD_SUBCAT_BALKAN,
        SRCH_FOOD_SUBCAT_BELGIAN,
        SRCH_FOOD_SUBCAT_BISTRO,
        SRCH_FOOD_SUBCAT_BOHEMIAN,
        SRCH_FOOD_SUBCAT_CAJUN_CARIBBEAN,
        SRCH_FOOD_SUBCAT_CALIFORNIAN,
        SRCH_FOOD_SUBCAT_CANADIAN,
        SRCH_FOOD_SUBCAT_CONTINENTAL,
        SRCH_FOOD_SUBCAT_DUTCH,
        SRCH_FOOD_SUBCAT_EAST_EUROPEAN,
        SRCH_FOOD_SUBCAT_FILIPINO,
        SRCH_FOOD_SUBCAT_FINNISH,
        SRCH_FOOD_SUBCAT_GREEK,
        SRCH_FOOD_SUBCAT_HAWAIIAN_POLYNESIAN,
        SRCH_FOOD_SUBCAT_HUNGARIAN,
        SRCH_FOOD_SUBCAT_INDIAN,
        SRCH_FOOD_SUBCAT_INDONESIAN_MALAYSIAN,
        SRCH_FOOD_SUBCAT_JAPANESE,
        SRCH_FOOD_SUBCAT_JEWISH_KOSHER,
        SRCH_FOOD_SUBCAT_KOREAN,
        SRCH_FOOD_SUBCAT_LATIN_AMERICAN,
        SRCH_FOOD_SUBCAT_MALTESE,
        SRCH_FOOD_SUBCAT_MIDDLE_EASTERN,
        SRCH_FOOD_SUBCAT_POLISH,
        SRCH_FOOD_SUBCAT_PORTUGUESE,
        SRCH_FOOD_SUBCAT_RUSSIAN,
        SRCH_FOOD_SUBCAT_SCANDINAVIAN,
        SRCH_FOOD_SUBCAT_SOUTH_AMERICAN,
        SRCH_FOOD_SUBCAT_SOUTHEAST_ASIAN,
        SRCH_FOOD_SUBCAT_SOUTHWESTERN,
        SRCH_FOOD_SUBCAT_SPANISH,
        SRCH_FOOD_SUBCAT_SURINAMESE,
        SRCH_FOOD_SUBCAT_SWISS,
        SRCH_FOOD_SUBCAT_THAI,
        SRCH_FOOD_SUBCAT_TURKISH,
        SRCH_FOOD_SUBCAT_VEGETARIAN,
        SRCH_FOOD_SUBCAT_VIETNAMESE,

        /**
         * None of these fourteen constants is tested or returned by getSubCategories, yet
         * getSubCategoryLabel maps each one to its own string resource, so they can still be
         * labelled if a caller obtains them some other way.
         */
        SRCH_FOOD_SUBCAT_PUNJABI,
        SRCH_FOOD_SUBCAT_RAJASTHANI,
        SRCH_FOOD_SUBCAT_MOGHLAI,
        SRCH_FOOD_SUBCAT_BENGALI,
        SRCH_FOOD_SUBCAT_GOAN,
        SRCH_FOOD_SUBCAT_JAIN,
        SRCH_FOOD_SUBCAT_KONKANI,
        SRCH_FOOD_SUBCAT_GUJARATI,
        SRCH_FOOD_SUBCAT_PARSI,
        SRCH_FOOD_SUBCAT_SOUTH_INDIAN,
        SRCH_FOOD_SUBCAT_MAHARASHTRIAN,
        SRCH_FOOD_SUBCAT_NORTH_INDIAN,
        SRCH_FOOD_SUBCAT_MALVANI,
        SRCH_FOOD_SUBCAT_HYDERABADI,

        // shopping subcats
        SRCH_SHOP_SUBCAT_ALL,
        /**
         * getSubCategories tests the shopping constants in this declared order but leaves out
         * CONSUMER_ELECTRONICS_STORE and OFFICE_SUPLY_STORE; getSubCategoryLabel still has a
         * string for both.
         */
        SRCH_SHOP_SUBCAT_APPAREL,
        SRCH_SHOP_SUBCAT_COMP_SOFTWARE,
        SRCH_SHOP_SUBCAT_CONSUMER_ELECTRONICS_STORE,
        SRCH_SHOP_SUBCAT_CONVENIENCE,
        SRCH_SHOP_SUBCAT_DEPARTMENT,
        SRCH_SHOP_SUBCAT_GEN_MERCHANDISE,
        SRCH_SHOP_SUBCAT_GROCERY,
        SRCH_SHOP_SUBCAT_HOME_FURNISHINGS,
        SRCH_SHOP_SUBCAT_HOUSE_GARDEN,
        SRCH_SHOP_SUBCAT_OFFICE_SUPLY_STORE,
        SRCH_SHOP_SUBCAT_OTHER,
        SRCH_SHOP_SUBCAT_PHARM_CHEM,
        SRCH_SHOP_SUBCAT_SHOPPING_CENTER,
        SRCH_SHOP_SUBCAT_SPECIALTY_RETAIL,

        // transportation subcats
        SRCH_TRANSPORTATION_SUBCAT_ALL,
        /**
         * For SRCH_CAT_TRANSPORTATION, getSubCategories appends these in the order AIR,
         * AUTO_RENTAL, TRANSPORTATION_SERVICE, PUBLIC_TRANSIT, TAXI_STAND and finally GROUND,
         * which is not the declaration order shown here.
         */
        SRCH_TRANSPORTATION_SUBCAT_AIR,
        SRCH_TRANSPORTATION_SUBCAT_AUTO_RENTAL,
        SRCH_TRANSPORTATION_SUBCAT_GROUND,
        SRCH_TRANSPORTATION_SUBCAT_TRANSPORTATION_SERVICE,
        SRCH_TRANSPORTATION_SUBCAT_TAXI_STAND,
        SRCH_TRANSPORTATION_SUBCAT_PUBLIC_TRANSIT,
        
        // entertainment subcats
        SRCH_ENTERTAIN_SUBCAT_ALL,
        /**
         * getSubCategories tests all five entertainment constants after ALL, in this same order,
         * so the returned list keeps declaration order for this category.
         */
        SRCH_ENTERTAIN_SUBCAT_BAR_NIGHTCLUB,
        SRCH_ENTERTAIN_SUBCAT_CASINO,
        SRCH_ENTERTAIN_SUBCAT_LIVE_THEATER,
        SRCH_ENTERTAIN_SUBCAT_MOVIE_THEATER,
        SRCH_ENTERTAIN_SUBCAT_OTHER,

        // recreation subcats
        SRCH_RECREATION_SUBCAT_ALL,
        /**
         * Every recreation constant here is tested by getSubCategories except
         * SPORTS_COMPLEX_PRO_STADIUM, which has a label but is not offered in the list that method
         * builds.
         */
        SRCH_RECREATION_SUBCAT_AMUSEMENT_THEME_PARK,
        SRCH_RECREATION_SUBCAT_ARENA_TRACK,
        SRCH_RECREATION_SUBCAT_BOWLING,
        SRCH_RECREATION_SUBCAT_GOLF_COURSE,
        SRCH_RECREATION_SUBCAT_PARK_GARDEN,
        SRCH_RECREATION_SUBCAT_SKI_CENTER_RESORT,
        SRCH_RECREATION_SUBCAT_SPORTS_FITNESS_CENTER,
        SRCH_RECREATION_SUBCAT_SPORTS_COMPLEX_PRO_STADIUM,

        // attraction subcats
        SRCH_ATTRACTION_SUBCAT_ALL,
        /**
         * getSubCategories tests attractions in a different order from this one, with CEMETARY
         * before HOT_SPRINGS and SPORTS_FACILITIES near the end, and does not test EDUCATION, so
         * the list it returns should not be assumed to follow ordinal order.
         */
        SRCH_ATTRACTION_SUBCAT_AMUSEMENT_THEME_PARK,
        SRCH_ATTRACTION_SUBCAT_SPORTS_FACILITIES,
        SRCH_ATTRACTION_SUBCAT_HALL_AUDITORIUM,
        SRCH_ATTRACTION_SUBCAT_LANDMARK,
        SRCH_ATTRACTION_SUBCAT_PARK_GARDEN,
        SRCH_ATTRACTION_SUBCAT_WINERY,
        SRCH_ATTRACTION_SUBCAT_HOT_SPRINGS,
        SRCH_ATTRACTION_SUBCAT_MUSEUM_AND_HISTORICAL,
        SRCH_ATTRACTION_SUBCAT_EDUCATION,
        SRCH_ATTRACTION_SUBCAT_CEMETARY,
        SRCH_ATTRACTION_SUBCAT_ZOO,

        // auto service subcats
        SRCH_AUTO_SRVC_SUBCAT_ALL,
        /**
         * Each auto-service constant is tested by getSubCategories in declaration order.
         * AUTO_RENTAL and PARKING here are separate constants from
         * SRCH_TRANSPORTATION_SUBCAT_AUTO_RENTAL and from the SRCH_CAT_PARKING category, and they
         * reach GmapConstants paired with SRCH_CAT_AUTO_SERVICES.
         */
        SRCH_AUTO_SRVC_SUBCAT_AUTO_RENTAL,
        SRCH_AUTO_SRVC_SUBCAT_AUTO_REPAIR,
        SRCH_AUTO_SRVC_SUBCAT_AUTO_CLUB,
        SRCH_AUTO_SRVC_SUBCAT_CAR_WASH,
        SRCH_AUTO_SRVC_SUBCAT_DEALER_PARTS,
        SRCH_AUTO_SRVC_SUBCAT_PARKING,
        SRCH_AUTO_SRVC_SUBCAT_REST_AREA_TOURIST,
        SRCH_AUTO_SRVC_SUBCAT_TRUCK_STOP,
        SRCH_AUTO_SRVC_SUBCAT_WRECKER,

        // community subcats
        SRCH_COMMUNITY_SUBCAT_ALL,
        /**
         * All thirteen community constants after ALL are tested in declaration order. BANK_ATM
         * here is distinct from the SRCH_CAT_BANKATM category, which getSubCategories treats as
         * having no subcategories.
         */
        SRCH_COMMUNITY_SUBCAT_BANK_ATM,
        SRCH_COMMUNITY_SUBCAT_BORDER_CROSSING,
        SRCH_COMMUNITY_SUBCAT_CITY_HALL,
        SRCH_COMMUNITY_SUBCAT_COMMUNITY_CENTER,
        SRCH_COMMUNITY_SUBCAT_COURT_HOUSE,
        SRCH_COMMUNITY_SUBCAT_FIRE_DEPT,
        SRCH_COMMUNITY_SUBCAT_GOVT_OFFICE,
        SRCH_COMMUNITY_SUBCAT_LIBRARY,
        SRCH_COMMUNITY_SUBCAT_PLACE_OF_WORSHIP,
        SRCH_COMMUNITY_SUBCAT_POLICE_STATION,
        SRCH_COMMUNITY_SUBCAT_POST_OFFICE,
        SRCH_COMMUNITY_SUBCAT_SCHOOL,
        SRCH_COMMUNITY_SUBCAT_UTILITY,
        
        //lodging subcats
    	SRCH_LODGING_SUBCAT_ALL,
    	/**
    	 * getSubCategories tests all six lodging constants after ALL in declaration order;
    	 * getSubCategoryLabel handles this block first even though lodging is declared after
    	 * community.
    	 */
    	SRCH_LODGING_SUBCAT_HOTEL_MOTEL,
    	SRCH_LODGING_SUBCAT_B_AND_B_INN,
    	SRCH_LODGING_SUBCAT_RESORT,
    	SRCH_LODGING_SUBCAT_CAMPGROUND_RV_PARK,
    	SRCH_LODGING_SUBCAT_PARK,
    	SRCH_LODGING_SUBCAT_SPORT_INSTRUCTIONAL_CAMP,

    	//Other Subcategories
        SRCH_OTHER_SUBCAT_ALL,
        /**
         * These are tested in declaration order, ending with OTHER. getSubCategoryLabel lists
         * OTHER before PERSONAL, which changes nothing because the order of enum switch cases has
         * no effect on which case runs.
         */
        SRCH_OTHER_SUBCAT_BUSINESS,
        SRCH_OTHER_SUBCAT_COMMUNICATIONS,
        SRCH_OTHER_SUBCAT_GARMIN_DEALERS,
        SRCH_OTHER_SUBCAT_MARINA,
        SRCH_OTHER_SUBCAT_PERSONAL,
        SRCH_OTHER_SUBCAT_REPAIR_SERVICE,
        SRCH_OTHER_SUBCAT_SOCIAL,
        SRCH_OTHER_SUBCAT_OTHER,

        /**
         * The geo-point block follows the same pattern as the others: its ALL constant is always
         * offered and MANMADE, WATER and LAND are each offered only when isSupported passes for
         * SRCH_CAT_GEO_POINTS.
         */
        SRCH_GEO_POINT_SUBCAT_ALL,
        SRCH_GEO_POINT_SUBCAT_MANMADE,
        SRCH_GEO_POINT_SUBCAT_WATER,
        SRCH_GEO_POINT_SUBCAT_LAND,

        /**
         * getSubCategoryLabel maps PUMP_OUT, RAMP, RESTROOM and MOORINGS to resources whose names
         * differ from these constants (pumpout, ramps, restrooms, slips_moorings), so a search for
         * the constant name will not find the resource.
         */
        SRCH_MARINE_SERVICES_SUBCAT_ALL,
        SRCH_MARINE_SERVICES_SUBCAT_FOOD,
        SRCH_MARINE_SERVICES_SUBCAT_WATER,
        SRCH_MARINE_SERVICES_SUBCAT_FUEL,
        SRCH_MARINE_SERVICES_SUBCAT_GROCERY,
        SRCH_MARINE_SERVICES_SUBCAT_PUMP_OUT,
        SRCH_MARINE_SERVICES_SUBCAT_RAMP,
        SRCH_MARINE_SERVICES_SUBCAT_REPAIR,
        SRCH_MARINE_SERVICES_SUBCAT_RESTROOM,
        SRCH_MARINE_SERVICES_SUBCAT_MOORINGS
    } 

    /**
     * POI search categories.
     */
    public enum SearchCategory
    {
        /**
         * getSearchCategories walks values() in this declaration order, so reordering these
         * constants reorders the category array it returns as well as shifting each ordinal.
         */
        SRCH_CAT_FUEL,
        SRCH_CAT_LODGING,
        SRCH_CAT_FOOD,
        SRCH_CAT_BANKATM,
        SRCH_CAT_SHOPPING,
        SRCH_CAT_TRANSPORTATION,
        SRCH_CAT_ENTERTAINMENT,
        SRCH_CAT_RECREATION,
        SRCH_CAT_ATTRACTIONS,
        SRCH_CAT_HOSPITAL,
        SRCH_CAT_AUTO_SERVICES,
        SRCH_CAT_COMMUNITY,
        SRCH_CAT_OTHER,
        SRCH_CAT_PARKING,
        /**
         * POLICE, MM_TRANSIT and TAXI_STAND have no case in getSubCategories, so for them that
         * method returns a zero-length array rather than null, unlike the categories it lists as
         * having no subcategories.
         */
        SRCH_CAT_POLICE,
        SRCH_CAT_MM_TRANSIT,
        SRCH_CAT_TAXI_STAND,
        SRCH_CAT_BUILDING_RESIDENCE,
        SRCH_CAT_PUBLIC_RESTROOM,
        SRCH_CAT_GEO_POINTS,
        SRCH_CAT_NAMED_TRAIL,
        SRCH_CAT_EXTRAS,
        /**
         * These two sit in the no-subcategory list of getSubCategories, so it returns null for
         * them; they also have no case in getCategoryLabel or getCategoryIcon.
         */
        SRCH_CAT_ADDRESS_INTERSECTION,
        SRCH_CAT_CITIES,
        SRCH_CAT_OBSTRUCTIONS,
        SRCH_CAT_TIDES,
        SRCH_CAT_CURRENTS,
        SRCH_CAT_NAVAIDS,
        SRCH_CAT_MARINE_SERVICES,
        SRCH_CAT_ANCHORAGES,
        SRCH_CAT_RESTRICTED_AREAS,
        SRCH_CAT_FHS_INFO,
        SRCH_CAT_FHS_FACILITIES
    }

    /**
     * Returns true as soon as one type/subtype pair that GmapConstants gives for the category and
     * subcategory is also present in supportedTypes with an overlapping subtype bit mask.
     * supportedTypes is keyed by the decimal string of the type number, so each pair's int type is
     * converted with Integer.toString before the lookup. Both getSearchCategories and
     * getSubCategories call this once per candidate, so its cost grows with the number of pairs
     * GmapConstants returns.
     */
    private static boolean isSupported( HashMap<String, TypeSubtypePair> supportedTypes, SearchCategory cat, SubCategory subCat )
    {
    	// Starts false, so an empty pair map from GmapConstants, or pairs none of which appear in
    	// supportedTypes, both give false.
    	boolean bSupported = false;
    	// getSearchCategories passes null for subCat here to test a whole category; what a null
    	// subcategory selects is decided inside GmapConstants.
    	HashMap<String, TypeSubtypePair> catTypes = GmapConstants.getFilterForSearchType( cat, subCat );
    	// Only the pairs matter; the keys of this map play no part in the check, while the keys of
    	// supportedTypes are what the lookup below uses.
    	Collection<TypeSubtypePair> typeVals = catTypes.values();
    	Iterator<TypeSubtypePair> typeValIt = typeVals.iterator();
    	while ( typeValIt.hasNext() )
    	{
    		TypeSubtypePair pair = typeValIt.next();
    		// Keys are decimal strings, so a pair with type 42 is looked up under "42"; a
    		// supported map keyed in any other text form would miss, and a missing key gives null,
    		// which the next test skips.
    		TypeSubtypePair supportedType = supportedTypes.get( Integer.toString( pair.getType() ) );
    		// A hit needs the same type number and at least one shared subtype bit. Example: a
    		// wanted subtype of 0x06 against a supported subtype of 0x04 gives 0x04, which is
    		// above zero, so it matches; a supported subtype of 0x01 gives 0x06 & 0x01 = 0, so the
    		// loop moves on to the next pair.
    		if ( supportedType != null && supportedType.getType() == pair.getType() && ( supportedType.getSubtype() & pair.getSubtype() ) > 0 )
    		{
    			bSupported = true;
    			// Leaves the loop at the first match, since later pairs cannot change a true
    			// result.
    			break;
    		}
    	}
    	
    	return bSupported;
    }
    
    /**
     * Checks if the specified category is supported given the supported filter.
     * 
     * @param supportedFilter List of supported filters.
     * @param cat Category to check.
     * @param subCat Subcategory to check.
     * 
     * @return <code>true</code> if the specified category/subcategory is supported.
     * 
     * @see #getSupportedFilters(SemiCirclePosition, int, ISearchResultListener)
     */
    public static boolean isSupported( MdbTypeFilter supportedFilter, SearchCategory cat, SubCategory subCat )
    {
    	// Unwraps the filter's type map and hands it to the private overload; a null
    	// supportedFilter throws NullPointerException here.
    	return isSupported( supportedFilter.getMdbTypeFilter(), cat, subCat );
    }
    
    
    /**
     * Gets an array of the search categories that are supported given supported filters and position.
     * 
     * @param supportedFilter List of supported filters.
     * @param near Position.
     * 
     * @return Array of supported categories.
     * 
     * @see #getSupportedFilters(ISearchResultListener)
     * @see #getSupportedFilters(SemiCirclePosition, int, ISearchResultListener)
     */
    public static SearchCategory[] getSearchCategories( MdbTypeFilter supportedFilter, SemiCirclePosition near  ) 
    {
        // Stays null unless the filter carries a type map, so a caller must handle a null return,
        // which is distinct from the zero-length array returned when the map exists but no
        // category matches.
        SearchCategory[] categorys = null;
        // A raw Vector collects the matching categories in values() order and is turned into a
        // typed array at the end.
        Vector supportedCats = new Vector();
        
        HashMap<String, TypeSubtypePair> supportedTypes = supportedFilter.getMdbTypeFilter();
        // A filter whose type map is null yields null from this method, whereas getSubCategories
        // returns a zero-length array for the same input.
        if( supportedTypes != null )
        {       
            SearchCategory[] allCats = SearchCategory.values();
            
            for( SearchCategory cat : allCats )
            {
            	
                // Passing null as the subcategory tests each category as a whole: one supported
                // pair anywhere in the category's filter is enough to keep it. A null
                // supportedFilter would already have thrown when getMdbTypeFilter was called
                // above.
                if( isSupported( supportedTypes, cat, null ) )
                {
                    supportedCats.add( cat );
                }
            }

            // toArray fills and returns the array it is given when that array is large enough, so
            // sizing it to supportedCats.size() makes the cast succeed; an empty Vector gives a
            // zero-length array.
            categorys = (SearchCategory[])supportedCats.toArray( new SearchCategory[supportedCats.size()] );
        }

        return categorys;
    }

    /**
     * Gets an array of the search subcategories that are supported given supported filters, category and position.
     * 
     * @param supportedFilter List of supported filters.
     * @param cat Search category to get the subcategories for.
     * @param near position.
     * 
     * @return Array of supported subcategories.
     * 
     * @see #getSearchCategories(MdbTypeFilter, SemiCirclePosition)
     * @see #getSupportedFilters(ISearchResultListener)
     * @see #getSupportedFilters(SemiCirclePosition, int, ISearchResultListener)
     */
    public static SubCategory[] getSubCategories( MdbTypeFilter supportedFilter, SearchCategory cat, SemiCirclePosition near )
    {
        // Created before the switch so each case can append to it; only the no-subcategory cases
        // below replace it with null.
        Vector supportedSubCats = new Vector();
        
        // A null supportedFilter throws NullPointerException here before any test runs.
        HashMap<String, TypeSubtypePair> supportedTypes = supportedFilter.getMdbTypeFilter();
        // When the map is null the switch is skipped and the still-empty Vector comes back as a
        // zero-length array, even for categories that would otherwise return null.
        if( supportedTypes != null )
        {       
            // A null cat throws NullPointerException at this switch. A category with no case below
            // leaves the Vector empty and so produces a zero-length array.
            switch( cat )
            {
            // categories without subcategories
            case SRCH_CAT_BANKATM:
            case SRCH_CAT_FUEL:
            case SRCH_CAT_HOSPITAL:
            case SRCH_CAT_PARKING:
            case SRCH_CAT_BUILDING_RESIDENCE:
            case SRCH_CAT_PUBLIC_RESTROOM:
            case SRCH_CAT_NAMED_TRAIL:
            case SRCH_CAT_EXTRAS:
            case SRCH_CAT_ADDRESS_INTERSECTION:
            case SRCH_CAT_CITIES:
            case SRCH_CAT_OBSTRUCTIONS:
            case SRCH_CAT_TIDES:
            case SRCH_CAT_CURRENTS:
            case SRCH_CAT_NAVAIDS:
            case SRCH_CAT_ANCHORAGES:
            case SRCH_CAT_RESTRICTED_AREAS:
            case SRCH_CAT_FHS_INFO:
            case SRCH_CAT_FHS_FACILITIES:
                // Null, rather than an empty list, marks a category with no subcategory level; the
                // return expression at the end passes that null through to the caller.
                supportedSubCats = null;
                break;
            case SRCH_CAT_FOOD:        
                // ALL is added first and without a check, so the food list always holds at least
                // one entry even when no specific cuisine is supported.
                supportedSubCats.add( SubCategory.SRCH_FOOD_SUBCAT_ALL );

                // Each test pairs the food category with one cuisine and is independent of the
                // others, so the order of these blocks is the order of the returned list.
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_AMERICAN) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_AMERICAN );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_ASIAN) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_ASIAN );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_BAGEL_DONUT) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_BAGEL_DONUT );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_BBQ) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_BBQ );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_BRITISH) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_BRITISH );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_CAFE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_CAFE );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_CHINESE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_CHINESE );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_DELI) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_DELI );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_FAST_FOOD) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_FAST_FOOD );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_FRENCH) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_FRENCH );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_GERMAN) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_GERMAN );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_INTL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_INTL );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_ITALIAN) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_ITALIAN );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_MEXICAN) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_MEXICAN );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_OTHER) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_OTHER );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_PIZZA) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_PIZZA );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_SEAFOOD) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_SEAFOOD );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_SPECIALTY) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_SPECIALTY );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_STEAK_GRILL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_STEAK_GRILL );
                }

                // Only these two constants from the later food runs are tested; both are appended
                // after STEAK_GRILL, with VEGETARIAN before INDIAN even though INDIAN is declared
                // first.
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_VEGETARIAN) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_VEGETARIAN );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_FOOD_SUBCAT_INDIAN) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_FOOD_SUBCAT_INDIAN );
                }

                break;
            case SRCH_CAT_SHOPPING:

                // As with food, the shopping ALL entry is added unconditionally ahead of the
                // specific kinds, so the list is never empty for this category.
                supportedSubCats.add( SubCategory.SRCH_SHOP_SUBCAT_ALL );
                
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_APPAREL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_APPAREL );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_COMP_SOFTWARE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_COMP_SOFTWARE );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_CONVENIENCE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_CONVENIENCE );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_DEPARTMENT) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_DEPARTMENT );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_GEN_MERCHANDISE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_GEN_MERCHANDISE );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_GROCERY) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_GROCERY );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_HOME_FURNISHINGS) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_HOME_FURNISHINGS );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_HOUSE_GARDEN) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_HOUSE_GARDEN );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_OTHER) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_OTHER );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_PHARM_CHEM) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_PHARM_CHEM );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_SHOPPING_CENTER) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_SHOPPING_CENTER );
                }

                if( isSupported( supportedTypes, cat, SubCategory.SRCH_SHOP_SUBCAT_SPECIALTY_RETAIL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_SHOP_SUBCAT_SPECIALTY_RETAIL );
                }

                break;
            case SRCH_CAT_TRANSPORTATION:
            	/*	SRCH_TRANSPORTATION_SUBCAT_GROUND is only offered when
            	 * 	SRCH_TRANSPORTATION_SUBCAT_PUBLIC_TRANSIT is not supported.
            	 */
            	boolean bPubTRANSPORTATIONSupported = false;
            	supportedSubCats.add( SubCategory.SRCH_TRANSPORTATION_SUBCAT_ALL );
            	
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_TRANSPORTATION_SUBCAT_AIR) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_TRANSPORTATION_SUBCAT_AIR );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_TRANSPORTATION_SUBCAT_AUTO_RENTAL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_TRANSPORTATION_SUBCAT_AUTO_RENTAL );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_TRANSPORTATION_SUBCAT_TRANSPORTATION_SERVICE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_TRANSPORTATION_SUBCAT_TRANSPORTATION_SERVICE );
                }
                
                // This test must stay ahead of the GROUND test because it is the only place that
                // sets the flag read below. Example: if PUBLIC_TRANSIT and GROUND are both
                // supported, the list ends with PUBLIC_TRANSIT and TAXI_STAND and GROUND is left
                // out; if only GROUND is supported, the flag stays false and GROUND is appended.
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_TRANSPORTATION_SUBCAT_PUBLIC_TRANSIT) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_TRANSPORTATION_SUBCAT_PUBLIC_TRANSIT );
                    bPubTRANSPORTATIONSupported = true;
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_TRANSPORTATION_SUBCAT_TAXI_STAND) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_TRANSPORTATION_SUBCAT_TAXI_STAND );
                }
                
                // GROUND is tested only here, after TAXI_STAND, so whenever it is offered it is
                // the last entry in the transportation list.
                if( bPubTRANSPORTATIONSupported == false )
                {
	                if( isSupported( supportedTypes, cat, SubCategory.SRCH_TRANSPORTATION_SUBCAT_GROUND) )
	                {
	                    supportedSubCats.add(  SubCategory.SRCH_TRANSPORTATION_SUBCAT_GROUND );
	                }
                }


                break;
            case SRCH_CAT_ENTERTAINMENT:
            	supportedSubCats.add( SubCategory.SRCH_ENTERTAIN_SUBCAT_ALL );
            	
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ENTERTAIN_SUBCAT_BAR_NIGHTCLUB) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ENTERTAIN_SUBCAT_BAR_NIGHTCLUB );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ENTERTAIN_SUBCAT_CASINO) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ENTERTAIN_SUBCAT_CASINO );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ENTERTAIN_SUBCAT_LIVE_THEATER) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ENTERTAIN_SUBCAT_LIVE_THEATER );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ENTERTAIN_SUBCAT_MOVIE_THEATER) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ENTERTAIN_SUBCAT_MOVIE_THEATER );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ENTERTAIN_SUBCAT_OTHER) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ENTERTAIN_SUBCAT_OTHER );
                }
               
                break;
            case SRCH_CAT_RECREATION:
            	supportedSubCats.add( SubCategory.SRCH_RECREATION_SUBCAT_ALL );            	
                
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_RECREATION_SUBCAT_AMUSEMENT_THEME_PARK) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_RECREATION_SUBCAT_AMUSEMENT_THEME_PARK );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_RECREATION_SUBCAT_ARENA_TRACK) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_RECREATION_SUBCAT_ARENA_TRACK );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_RECREATION_SUBCAT_BOWLING) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_RECREATION_SUBCAT_BOWLING );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_RECREATION_SUBCAT_GOLF_COURSE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_RECREATION_SUBCAT_GOLF_COURSE );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_RECREATION_SUBCAT_PARK_GARDEN) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_RECREATION_SUBCAT_PARK_GARDEN );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_RECREATION_SUBCAT_SKI_CENTER_RESORT) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_RECREATION_SUBCAT_SKI_CENTER_RESORT );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_RECREATION_SUBCAT_SPORTS_FITNESS_CENTER) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_RECREATION_SUBCAT_SPORTS_FITNESS_CENTER );
                }
            
                break;           
            case SRCH_CAT_ATTRACTIONS:
            	supportedSubCats.add( SubCategory.SRCH_ATTRACTION_SUBCAT_ALL );
            	
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ATTRACTION_SUBCAT_AMUSEMENT_THEME_PARK) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ATTRACTION_SUBCAT_AMUSEMENT_THEME_PARK );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ATTRACTION_SUBCAT_HALL_AUDITORIUM) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ATTRACTION_SUBCAT_HALL_AUDITORIUM );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ATTRACTION_SUBCAT_LANDMARK) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ATTRACTION_SUBCAT_LANDMARK );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ATTRACTION_SUBCAT_PARK_GARDEN) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ATTRACTION_SUBCAT_PARK_GARDEN );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ATTRACTION_SUBCAT_WINERY) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ATTRACTION_SUBCAT_WINERY );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ATTRACTION_SUBCAT_CEMETARY) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ATTRACTION_SUBCAT_CEMETARY );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ATTRACTION_SUBCAT_HOT_SPRINGS) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ATTRACTION_SUBCAT_HOT_SPRINGS );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ATTRACTION_SUBCAT_MUSEUM_AND_HISTORICAL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ATTRACTION_SUBCAT_MUSEUM_AND_HISTORICAL );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ATTRACTION_SUBCAT_SPORTS_FACILITIES) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ATTRACTION_SUBCAT_SPORTS_FACILITIES );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_ATTRACTION_SUBCAT_ZOO) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_ATTRACTION_SUBCAT_ZOO );
                }             
                
                break;
            case SRCH_CAT_AUTO_SERVICES:
            	supportedSubCats.add( SubCategory.SRCH_AUTO_SRVC_SUBCAT_ALL );
            	
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_AUTO_SRVC_SUBCAT_AUTO_RENTAL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_AUTO_SRVC_SUBCAT_AUTO_RENTAL );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_AUTO_SRVC_SUBCAT_AUTO_REPAIR) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_AUTO_SRVC_SUBCAT_AUTO_REPAIR );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_AUTO_SRVC_SUBCAT_AUTO_CLUB) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_AUTO_SRVC_SUBCAT_AUTO_CLUB );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_AUTO_SRVC_SUBCAT_CAR_WASH) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_AUTO_SRVC_SUBCAT_CAR_WASH );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_AUTO_SRVC_SUBCAT_DEALER_PARTS) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_AUTO_SRVC_SUBCAT_DEALER_PARTS );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_AUTO_SRVC_SUBCAT_PARKING) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_AUTO_SRVC_SUBCAT_PARKING );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_AUTO_SRVC_SUBCAT_REST_AREA_TOURIST) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_AUTO_SRVC_SUBCAT_REST_AREA_TOURIST );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_AUTO_SRVC_SUBCAT_TRUCK_STOP) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_AUTO_SRVC_SUBCAT_TRUCK_STOP );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_AUTO_SRVC_SUBCAT_WRECKER) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_AUTO_SRVC_SUBCAT_WRECKER );
                }
                break;
            case SRCH_CAT_COMMUNITY:
            	supportedSubCats.add( SubCategory.SRCH_COMMUNITY_SUBCAT_ALL );
            	
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_BANK_ATM) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_BANK_ATM );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_BORDER_CROSSING) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_BORDER_CROSSING );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_CITY_HALL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_CITY_HALL );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_COMMUNITY_CENTER) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_COMMUNITY_CENTER );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_COURT_HOUSE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_COURT_HOUSE );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_FIRE_DEPT) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_FIRE_DEPT );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_GOVT_OFFICE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_GOVT_OFFICE );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_LIBRARY) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_LIBRARY );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_PLACE_OF_WORSHIP) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_PLACE_OF_WORSHIP );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_POLICE_STATION) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_POLICE_STATION );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_POST_OFFICE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_POST_OFFICE );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_SCHOOL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_SCHOOL );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_COMMUNITY_SUBCAT_UTILITY) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_COMMUNITY_SUBCAT_UTILITY );
                }
                break;
          
                
            case SRCH_CAT_LODGING:
            	supportedSubCats.add( SubCategory.SRCH_LODGING_SUBCAT_ALL );
            	
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_LODGING_SUBCAT_HOTEL_MOTEL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_LODGING_SUBCAT_HOTEL_MOTEL );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_LODGING_SUBCAT_B_AND_B_INN) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_LODGING_SUBCAT_B_AND_B_INN );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_LODGING_SUBCAT_RESORT) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_LODGING_SUBCAT_RESORT );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_LODGING_SUBCAT_CAMPGROUND_RV_PARK) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_LODGING_SUBCAT_CAMPGROUND_RV_PARK );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_LODGING_SUBCAT_PARK) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_LODGING_SUBCAT_PARK );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_LODGING_SUBCAT_SPORT_INSTRUCTIONAL_CAMP) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_LODGING_SUBCAT_SPORT_INSTRUCTIONAL_CAMP );
                }
                break;

            case SRCH_CAT_OTHER:
            	supportedSubCats.add( SubCategory.SRCH_OTHER_SUBCAT_ALL );
            	
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_OTHER_SUBCAT_BUSINESS) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_OTHER_SUBCAT_BUSINESS );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_OTHER_SUBCAT_COMMUNICATIONS) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_OTHER_SUBCAT_COMMUNICATIONS );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_OTHER_SUBCAT_GARMIN_DEALERS) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_OTHER_SUBCAT_GARMIN_DEALERS );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_OTHER_SUBCAT_MARINA) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_OTHER_SUBCAT_MARINA );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_OTHER_SUBCAT_PERSONAL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_OTHER_SUBCAT_PERSONAL );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_OTHER_SUBCAT_REPAIR_SERVICE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_OTHER_SUBCAT_REPAIR_SERVICE );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_OTHER_SUBCAT_SOCIAL) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_OTHER_SUBCAT_SOCIAL );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_OTHER_SUBCAT_OTHER) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_OTHER_SUBCAT_OTHER );
                }
                break;
                
            case SRCH_CAT_GEO_POINTS: 
            	supportedSubCats.add(  SubCategory.SRCH_GEO_POINT_SUBCAT_ALL );
            	
            	if( isSupported( supportedTypes, cat, SubCategory.SRCH_GEO_POINT_SUBCAT_MANMADE) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_GEO_POINT_SUBCAT_MANMADE );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_GEO_POINT_SUBCAT_WATER) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_GEO_POINT_SUBCAT_WATER );
                }
                if( isSupported( supportedTypes, cat, SubCategory.SRCH_GEO_POINT_SUBCAT_LAND) )
                {
                    supportedSubCats.add(  SubCategory.SRCH_GEO_POINT_SUBCAT_LAND );
                }
                break;
                
            case SRCH_CAT_MARINE_SERVICES:
                // Marine services bypass isSupported entirely: all ten constants are appended in
                // declaration order whatever the filter holds, provided its type map is non-null.
                supportedSubCats.add(  SubCategory.SRCH_MARINE_SERVICES_SUBCAT_ALL );
                supportedSubCats.add(  SubCategory.SRCH_MARINE_SERVICES_SUBCAT_FOOD );           	           
                supportedSubCats.add(  SubCategory.SRCH_MARINE_SERVICES_SUBCAT_WATER );
                supportedSubCats.add(  SubCategory.SRCH_MARINE_SERVICES_SUBCAT_FUEL );
                supportedSubCats.add(  SubCategory.SRCH_MARINE_SERVICES_SUBCAT_GROCERY );
                supportedSubCats.add(  SubCategory.SRCH_MARINE_SERVICES_SUBCAT_PUMP_OUT );
                supportedSubCats.add(  SubCategory.SRCH_MARINE_SERVICES_SUBCAT_RAMP );
                supportedSubCats.add(  SubCategory.SRCH_MARINE_SERVICES_SUBCAT_REPAIR );
                supportedSubCats.add(  SubCategory.SRCH_MARINE_SERVICES_SUBCAT_RESTROOM );
                supportedSubCats.add(  SubCategory.SRCH_MARINE_SERVICES_SUBCAT_MOORINGS );
                break;
            }
        }


        // Null passes through for no-subcategory categories; otherwise the Vector becomes a
        // SubCategory array in insertion order. Example: a food filter supporting only PIZZA and
        // INDIAN yields [SRCH_FOOD_SUBCAT_ALL, SRCH_FOOD_SUBCAT_PIZZA, SRCH_FOOD_SUBCAT_INDIAN].
        return (SubCategory[])( supportedSubCats != null ? 
        							supportedSubCats.toArray( new SubCategory[supportedSubCats.size()] ) : 
        								null );
    }

    /**
     * Gets the label for the specified category.
     * 
     * @param category Category.
     * @param resources Application's resources.
     * 
     * @return Resource string for the label.
     */
    public static String getCategoryLabel( SearchCategory category, Resources resources )
    {
        // The empty string is what any category without a case gets back; at present that is
        // SRCH_CAT_ADDRESS_INTERSECTION and SRCH_CAT_CITIES, so callers showing labels may display
        // a blank entry for them.
        String label = "";
        // A null category throws NullPointerException at this switch, and Resources.getString
        // throws Resources.NotFoundException if a referenced string id is missing from the
        // resources passed in.
        switch( category )
        {
        case SRCH_CAT_BANKATM:
            label = resources.getString( R.string.category_bankatm );
            break;
        case SRCH_CAT_FUEL:
            label = resources.getString( R.string.category_fuel );
            break;
        case SRCH_CAT_HOSPITAL:
            label = resources.getString( R.string.category_hospital );
            break;
        case SRCH_CAT_PARKING:
            label = resources.getString( R.string.category_parking );
            break;
        case SRCH_CAT_BUILDING_RESIDENCE:
            label = resources.getString( R.string.category_building_residence );
            break;
        case SRCH_CAT_PUBLIC_RESTROOM:
            label = resources.getString( R.string.category_public_restroom );
            break;
        case SRCH_CAT_NAMED_TRAIL:
            label = resources.getString( R.string.category_named_trails );
            break;
        case SRCH_CAT_EXTRAS:
            label = resources.getString( R.string.category_extras );
            break;
        case SRCH_CAT_OBSTRUCTIONS:
        	label = resources.getString(R.string.category_obstructions);
            break;
        case SRCH_CAT_TIDES:
        	label = resources.getString(R.string.category_tides);
            break;
        case SRCH_CAT_CURRENTS:
        	label = resources.getString(R.string.category_currents);
            break;
        case SRCH_CAT_NAVAIDS:
        	label = resources.getString(R.string.category_navaids);
            break;
        case SRCH_CAT_ANCHORAGES:
        	label = resources.getString(R.string.category_anchorages);
            break;
        case SRCH_CAT_RESTRICTED_AREAS:
        	label = resources.getString(R.string.category_restricted_areas);
            break;
        case SRCH_CAT_FHS_INFO:
        	label = resources.getString(R.string.category_fhs);
            break;
        case SRCH_CAT_FHS_FACILITIES:
        	label = resources.getString(R.string.category_fhs_fac);
            break;
        case SRCH_CAT_ATTRACTIONS:
            label = resources.getString( R.string.category_attractions );
            break;
        case SRCH_CAT_AUTO_SERVICES:
            label = resources.getString( R.string.category_auto_services );
            break;
        case SRCH_CAT_COMMUNITY:
            label = resources.getString( R.string.category_community );
            break;
        case SRCH_CAT_ENTERTAINMENT:
        	label = resources.getString( R.string.category_entertainment );
        	break;
        case SRCH_CAT_FOOD:
            label = resources.getString( R.string.category_food );
            break;
        case SRCH_CAT_LODGING:
            label = resources.getString( R.string.category_lodging );
            break;
        case SRCH_CAT_RECREATION:
            label = resources.getString( R.string.category_recreation );
            break;
        case SRCH_CAT_SHOPPING:
            label = resources.getString( R.string.category_shopping );
            break;
        case SRCH_CAT_TRANSPORTATION:
            label = resources.getString( R.string.category_transportation );
            break;
        case SRCH_CAT_OTHER:
            label = resources.getString( R.string.category_other );
            break;
        case SRCH_CAT_GEO_POINTS:
            label = resources.getString( R.string.category_geo_points );
            break;
        case SRCH_CAT_MARINE_SERVICES:
            label = resources.getString( R.string.category_marine_services );
            break;
        case SRCH_CAT_POLICE:
        	label = resources.getString( R.string.category_police );
        	break;
        case SRCH_CAT_MM_TRANSIT:
        	label = resources.getString( R.string.category_mm_transit );
        	break;
        case SRCH_CAT_TAXI_STAND:
        	label = resources.getString( R.string.category_taxi_stand );
        	break;
        }
        return label;
    }

    /**
     * Gets the icon resource for the category.
     * 
     * @param category Category.
     * 
     * @return Resource for the icon.
     */
    public static int getCategoryIcon( SearchCategory category )
    {
        // 0 is returned for each category without a case: BANKATM, PARKING, BUILDING_RESIDENCE,
        // PUBLIC_RESTROOM, NAMED_TRAIL, EXTRAS, ADDRESS_INTERSECTION, CITIES, POLICE, MM_TRANSIT
        // and TAXI_STAND. Android does not assign 0 as a resource id, so callers should test for
        // it before loading a drawable.
        int icon = 0;
        // No Resources argument is needed because R.drawable fields are plain int ids; this method
        // only picks an id and loads nothing, and a null category throws NullPointerException
        // here.
        switch( category )
        {
        case SRCH_CAT_FUEL:
            icon = R.drawable.fuel;
            break;

        case SRCH_CAT_HOSPITAL:
            icon = R.drawable.hospitals;
            break;
        case SRCH_CAT_OBSTRUCTIONS:
            icon = R.drawable.icon_obstructions;
            break;
        case SRCH_CAT_TIDES:
            icon = R.drawable.tides;
            break;
        case SRCH_CAT_CURRENTS:
            icon = R.drawable.currents;
            break;
        case SRCH_CAT_NAVAIDS:   
            icon = R.drawable.icon_navaids;
            break;
        case SRCH_CAT_ANCHORAGES:   
            icon = R.drawable.icon_anchorages;
            break;
        case SRCH_CAT_RESTRICTED_AREAS:   
            icon = R.drawable.icon_restricted;
            break;
        case SRCH_CAT_FHS_INFO:   
            icon = R.drawable.icon_hunt_fish;
            break;
        case SRCH_CAT_FHS_FACILITIES:   
            icon = R.drawable.icon_marine_facilities;
            break;
        case SRCH_CAT_ATTRACTIONS:
            icon = R.drawable.attractions;
            break;
        case SRCH_CAT_AUTO_SERVICES:
            icon = R.drawable.auto_service;
            break;
        case SRCH_CAT_COMMUNITY:
            icon = R.drawable.community;
            break;
        case SRCH_CAT_ENTERTAINMENT:
            icon = R.drawable.entertainment;
            break;
        case SRCH_CAT_FOOD:
            icon = R.drawable.food_drink;
            break;
        case SRCH_CAT_LODGING:
            icon = R.drawable.lodging;
            break;
        case SRCH_CAT_RECREATION:
            icon = R.drawable.recreation;
            break;
        case SRCH_CAT_SHOPPING:
            icon = R.drawable.shopping;
            break;
        case SRCH_CAT_TRANSPORTATION:
            icon = R.drawable.transportation;
            break;
        case SRCH_CAT_OTHER:
            icon = R.drawable.other;
            break;
        case SRCH_CAT_GEO_POINTS:
            icon = R.drawable.geo_points;
            break;
        case SRCH_CAT_MARINE_SERVICES:
        	icon = R.drawable.icon_marine_services;
        	break;
        }
        return icon;
    }

    /**
     * Gets the label for the specified subcategory.
     * 
     * @param subcat Subcategory.
     * @param resources Application's resources.
     * 
     * @return Resource string for the label.
     */
    public static String getSubCategoryLabel( SubCategory subcat, Resources resources )
    {
        // Every constant now declared in SubCategory has a case below, so this empty default is
        // reached only by a constant added later without a matching case.
        String label = "";
        // Cases are grouped by category, but their order has no effect on dispatch; a null subcat
        // throws NullPointerException, and a missing string resource throws
        // Resources.NotFoundException from getString.
        switch( subcat )
        {
        // lodging
        case SRCH_LODGING_SUBCAT_ALL:
            label = resources.getString( R.string.subcat_lodging_all );
            break;
        case SRCH_LODGING_SUBCAT_HOTEL_MOTEL:
            label = resources.getString( R.string.subcat_lodging_hotel_motel );
            break;
        case SRCH_LODGING_SUBCAT_B_AND_B_INN:
            label = resources.getString( R.string.subcat_lodging_b_and_b_inn );
            break;
        case SRCH_LODGING_SUBCAT_RESORT:
            label = resources.getString( R.string.subcat_lodging_resort );
            break;
        case SRCH_LODGING_SUBCAT_CAMPGROUND_RV_PARK:
            label = resources.getString( R.string.subcat_lodging_campground_rv_park );
            break;
        case SRCH_LODGING_SUBCAT_PARK:
            label = resources.getString( R.string.subcat_lodging_park );
            break;
        case SRCH_LODGING_SUBCAT_SPORT_INSTRUCTIONAL_CAMP:
            label = resources.getString( R.string.subcat_lodging_sport_instructional_camp );
            break;

        // food subcats
        case SRCH_FOOD_SUBCAT_ALL:
            // Food labels cover all three food runs of the enum, including the regional ones that
            // getSubCategories does not offer, so every food constant resolves to a non-empty
            // resource lookup.
            label = resources.getString( R.string.subcat_food_all );
            break;
        case SRCH_FOOD_SUBCAT_AMERICAN:
            label = resources.getString( R.string.subcat_food_american );
            break;
        case SRCH_FOOD_SUBCAT_ASIAN:
            label = resources.getString( R.string.subcat_food_asian );
            break;
        case SRCH_FOOD_SUBCAT_BAGEL_DONUT:
            label = resources.getString( R.string.subcat_food_bagel_donut );
            break;
        case SRCH_FOOD_SUBCAT_BBQ:
            label = resources.getString( R.string.subcat_food_bbq );
            break;
        case SRCH_FOOD_SUBCAT_BRITISH:
            label = resources.getString( R.string.subcat_food_british );
            break;
        case SRCH_FOOD_SUBCAT_CAFE:
            label = resources.getString( R.string.subcat_food_cafe );
            break;
        case SRCH_FOOD_SUBCAT_CHINESE:
            label = resources.getString( R.string.subcat_food_chinese );
            break;
        case SRCH_FOOD_SUBCAT_DELI:
            label = resources.getString( R.string.subcat_food_deli );
            break;
        case SRCH_FOOD_SUBCAT_FAST_FOOD:
            label = resources.getString( R.string.subcat_food_fast_food );
            break;
        case SRCH_FOOD_SUBCAT_FRENCH:
            label = resources.getString( R.string.subcat_food_french );
            break;
        case SRCH_FOOD_SUBCAT_GERMAN:
            label = resources.getString( R.string.subcat_food_german );
            break;
        case SRCH_FOOD_SUBCAT_INTL:
            label = resources.getString( R.string.subcat_food_intl );
            break;
        case SRCH_FOOD_SUBCAT_ITALIAN:
            label = resources.getString( R.string.subcat_food_italian );
            break;
        case SRCH_FOOD_SUBCAT_MEXICAN:
            label = resources.getString( R.string.subcat_food_mexican );
            break;
        case SRCH_FOOD_SUBCAT_OTHER:
            label = resources.getString( R.string.subcat_food_other );
            break;
        case SRCH_FOOD_SUBCAT_PIZZA:
            label = resources.getString( R.string.subcat_food_pizza );
            break;
        case SRCH_FOOD_SUBCAT_SEAFOOD:
            label = resources.getString( R.string.subcat_food_seafood );
            break;
        case SRCH_FOOD_SUBCAT_SPECIALTY:
            label = resources.getString( R.string.subcat_food_specialty );
            break;
        case SRCH_FOOD_SUBCAT_STEAK_GRILL:
            label = resources.getString( R.string.subcat_food_steak_grill );
            break;

        case SRCH_FOOD_SUBCAT_AFRICAN:
            label = resources.getString( R.string.subcat_food_african );
            break;
        case SRCH_FOOD_SUBCAT_AUSTRALIAN:
            label = resources.getString( R.string.subcat_food_australian );
            break;
        case SRCH_FOOD_SUBCAT_AUSTRIAN:
            label = resources.getString( R.string.subcat_food_austrian );
            break;
        case SRCH_FOOD_SUBCAT_BALKAN:
            label = resources.getString( R.string.subcat_food_balkan );
            break;
        case SRCH_FOOD_SUBCAT_BELGIAN:
            label = resources.getString( R.string.subcat_food_belgian );
            break;
        case SRCH_FOOD_SUBCAT_BISTRO:
            label = resources.getString( R.string.subcat_food_bistro );
            break;
        case SRCH_FOOD_SUBCAT_BOHEMIAN:
            label = resources.getString( R.string.subcat_food_bohemian );
            break;
        case SRCH_FOOD_SUBCAT_CAJUN_CARIBBEAN:
            label = resources.getString( R.string.subcat_food_cajun_caribbean );
            break;
        case SRCH_FOOD_SUBCAT_CALIFORNIAN:
            label = resources.getString( R.string.subcat_food_californian );
            break;
        case SRCH_FOOD_SUBCAT_CANADIAN:
            label = resources.getString( R.string.subcat_food_canadian );
            break;
        case SRCH_FOOD_SUBCAT_CONTINENTAL:
            label = resources.getString( R.string.subcat_food_continental );
            break;
        case SRCH_FOOD_SUBCAT_DUTCH:
            label = resources.getString( R.string.subcat_food_dutch );
            break;
        case SRCH_FOOD_SUBCAT_EAST_EUROPEAN:
            label = resources.getString( R.string.subcat_food_east_european );
            break;
        case SRCH_FOOD_SUBCAT_FILIPINO:
            label = resources.getString( R.string.subcat_food_filipino );
            break;
        case SRCH_FOOD_SUBCAT_FINNISH:
            label = resources.getString( R.string.subcat_food_finnish );
            break;
        case SRCH_FOOD_SUBCAT_GREEK:
            label = resources.getString( R.string.subcat_food_greek );
            break;
        case SRCH_FOOD_SUBCAT_HAWAIIAN_POLYNESIAN:
            label = resources.getString( R.string.subcat_food_hawaiian_polynesian );
            break;
        case SRCH_FOOD_SUBCAT_HUNGARIAN:
            label = resources.getString( R.string.subcat_food_hungarian );
            break;
        case SRCH_FOOD_SUBCAT_INDIAN:
            label = resources.getString( R.string.subcat_food_indian );
            break;
        case SRCH_FOOD_SUBCAT_INDONESIAN_MALAYSIAN:
            label = resources.getString( R.string.subcat_food_indonesian_malaysian );
            break;
        case SRCH_FOOD_SUBCAT_JAPANESE:
            label = resources.getString( R.string.subcat_food_japanese );
            break;
        case SRCH_FOOD_SUBCAT_JEWISH_KOSHER:
            label = resources.getString( R.string.subcat_food_jewish_kosher );
            break;
        case SRCH_FOOD_SUBCAT_KOREAN:
            label = resources.getString( R.string.subcat_food_korean );
            break;
        case SRCH_FOOD_SUBCAT_LATIN_AMERICAN:
            label = resources.getString( R.string.subcat_food_latin_american );
            break;
        case SRCH_FOOD_SUBCAT_MALTESE:
            label = resources.getString( R.string.subcat_food_maltese );
            break;
        case SRCH_FOOD_SUBCAT_MIDDLE_EASTERN:
            label = resources.getString( R.string.subcat_food_middle_eastern );
            break;
        case SRCH_FOOD_SUBCAT_POLISH:
            label = resources.getString( R.string.subcat_food_polish );
            break;
        case SRCH_FOOD_SUBCAT_PORTUGUESE:
            label = resources.getString( R.string.subcat_food_portuguese );
            break;
        case SRCH_FOOD_SUBCAT_RUSSIAN:
            label = resources.getString( R.string.subcat_food_russian );
            break;
        case SRCH_FOOD_SUBCAT_SCANDINAVIAN:
            label = resources.getString( R.string.subcat_food_scandinavian );
            break;
        case SRCH_FOOD_SUBCAT_SOUTH_AMERICAN:
            label = resources.getString( R.string.subcat_food_south_american );
            break;
        case SRCH_FOOD_SUBCAT_SOUTHEAST_ASIAN:
            label = resources.getString( R.string.subcat_food_southeast_asian );
            break;
        case SRCH_FOOD_SUBCAT_SOUTHWESTERN:
            label = resources.getString( R.string.subcat_food_southwestern );
            break;
        case SRCH_FOOD_SUBCAT_SPANISH:
            label = resources.getString( R.string.subcat_food_spanish );
            break;
        case SRCH_FOOD_SUBCAT_SURINAMESE:
            label = resources.getString( R.string.subcat_food_surinamese );
            break;
        case SRCH_FOOD_SUBCAT_SWISS:
            label = resources.getString( R.string.subcat_food_swiss );
            break;
        case SRCH_FOOD_SUBCAT_THAI:
            label = resources.getString( R.string.subcat_food_thai );
            break;
        case SRCH_FOOD_SUBCAT_TURKISH:
            label = resources.getString( R.string.subcat_food_turkish );
            break;
        case SRCH_FOOD_SUBCAT_VEGETARIAN:
            label = resources.getString( R.string.subcat_food_vegetarian );
            break;
        case SRCH_FOOD_SUBCAT_VIETNAMESE:
            label = resources.getString( R.string.subcat_food_vietnamese );
            break;
        case SRCH_FOOD_SUBCAT_PUNJABI:
            label = resources.getString( R.string.subcat_food_punjabi );
            break;
        case SRCH_FOOD_SUBCAT_RAJASTHANI:
            label = resources.getString( R.string.subcat_food_rajasthani );
            break;
        case SRCH_FOOD_SUBCAT_MOGHLAI:
            label = resources.getString( R.string.subcat_food_moghlai );
            break;
        case SRCH_FOOD_SUBCAT_BENGALI:
            label = resources.getString( R.string.subcat_food_bengali );
            break;
        case SRCH_FOOD_SUBCAT_GOAN:
            label = resources.getString( R.string.subcat_food_goan );
            break;
        case SRCH_FOOD_SUBCAT_JAIN:
            label = resources.getString( R.string.subcat_food_jain );
            break;
        case SRCH_FOOD_SUBCAT_KONKANI:
            label = resources.getString( R.string.subcat_food_konkani );
            break;
        case SRCH_FOOD_SUBCAT_GUJARATI:
            label = resources.getString( R.string.subcat_food_gujarati );
            break;
        case SRCH_FOOD_SUBCAT_PARSI:
            label = resources.getString( R.string.subcat_food_parsi );
            break;
        case SRCH_FOOD_SUBCAT_SOUTH_INDIAN:
            label = resources.getString( R.string.subcat_food_south_indian );
            break;
        case SRCH_FOOD_SUBCAT_MAHARASHTRIAN:
            label = resources.getString( R.string.subcat_food_maharashtrian );
            break;
        case SRCH_FOOD_SUBCAT_NORTH_INDIAN:
            label = resources.getString( R.string.subcat_food_north_indian );
            break;
        case SRCH_FOOD_SUBCAT_MALVANI:
            label = resources.getString( R.string.subcat_food_malvani );
            break;
        case SRCH_FOOD_SUBCAT_HYDERABADI:
            label = resources.getString( R.string.subcat_food_hyderabadi );
            break;
 
        //shopping
        case SRCH_SHOP_SUBCAT_ALL: 
        	label = resources.getString( R.string.subcat_shop_all );
        	break;
        case SRCH_SHOP_SUBCAT_APPAREL:
        	label = resources.getString( R.string.subcat_shop_apparel );
        	break;
        case SRCH_SHOP_SUBCAT_COMP_SOFTWARE:
        	label = resources.getString( R.string.subcat_shop_comp_software );
        	break;
        case SRCH_SHOP_SUBCAT_CONSUMER_ELECTRONICS_STORE:
        	label = resources.getString( R.string.subcat_shop_consumer_electronics_store );
        	break;
        case SRCH_SHOP_SUBCAT_CONVENIENCE:
        	label = resources.getString( R.string.subcat_shop_convenience );
        	break;
        case SRCH_SHOP_SUBCAT_DEPARTMENT:
        	label = resources.getString( R.string.subcat_shop_department );
        	break;
        case SRCH_SHOP_SUBCAT_GEN_MERCHANDISE:
        	label = resources.getString( R.string.subcat_shop_gen_merchandise );
        	break;
        case SRCH_SHOP_SUBCAT_GROCERY:
        	label = resources.getString( R.string.subcat_shop_grocery );
        	break;
        case SRCH_SHOP_SUBCAT_HOME_FURNISHINGS:
        	label = resources.getString( R.string.subcat_shop_home_furnishings );
        	break;
        case SRCH_SHOP_SUBCAT_HOUSE_GARDEN:
        	label = resources.getString( R.string.subcat_shop_house_garden );
        	break;
        case SRCH_SHOP_SUBCAT_OFFICE_SUPLY_STORE:
        	label = resources.getString( R.string.subcat_shop_office_suply_store );
        	break;
        case SRCH_SHOP_SUBCAT_OTHER:
        	label = resources.getString( R.string.subcat_shop_other );
        	break;
        case SRCH_SHOP_SUBCAT_PHARM_CHEM:
        	label = resources.getString( R.string.subcat_shop_pharm_chem );
        	break;
        case SRCH_SHOP_SUBCAT_SHOPPING_CENTER:
        	label = resources.getString( R.string.subcat_shop_shopping_center );
        	break;
        case SRCH_SHOP_SUBCAT_SPECIALTY_RETAIL:
        	label = resources.getString( R.string.subcat_shop_specialty_retail );
        	break;
        	
        //transportation 
        case SRCH_TRANSPORTATION_SUBCAT_ALL:
        	label = resources.getString( R.string.subcat_transportation_all );
        	break;
        case SRCH_TRANSPORTATION_SUBCAT_AIR:
        	label = resources.getString( R.string.subcat_transportation_air );
        	break;
        case SRCH_TRANSPORTATION_SUBCAT_AUTO_RENTAL:
        	label = resources.getString( R.string.subcat_transportation_auto_rental );
        	break;
        case SRCH_TRANSPORTATION_SUBCAT_GROUND:
        	label = resources.getString( R.string.subcat_transportation_ground );
        	break;
        case SRCH_TRANSPORTATION_SUBCAT_TRANSPORTATION_SERVICE:
        	label = resources.getString( R.string.subcat_transportation_transporation_service );
        	break;
        case SRCH_TRANSPORTATION_SUBCAT_TAXI_STAND:
        	label = resources.getString( R.string.subcat_transportation_taxi_stand );
        	break;
        case SRCH_TRANSPORTATION_SUBCAT_PUBLIC_TRANSIT:
        	label = resources.getString( R.string.subcat_transportation_public_transit );
        	break;


        //entertainment
        case SRCH_ENTERTAIN_SUBCAT_ALL:
        	label = resources.getString( R.string.subcat_entertainment_all );
        	break;
        case SRCH_ENTERTAIN_SUBCAT_BAR_NIGHTCLUB:
        	label = resources.getString( R.string.subcat_entertainment_bar_nightclub );
        	break;
        case SRCH_ENTERTAIN_SUBCAT_CASINO:
        	label = resources.getString( R.string.subcat_entertainment_casino );
        	break;
        case SRCH_ENTERTAIN_SUBCAT_LIVE_THEATER:
        	label = resources.getString( R.string.subcat_entertainment_live_theater );
        	break;
        case SRCH_ENTERTAIN_SUBCAT_MOVIE_THEATER:
        	label = resources.getString( R.string.subcat_entertainment_movie_theater );
        	break;
        case SRCH_ENTERTAIN_SUBCAT_OTHER:
        	label = resources.getString( R.string.subcat_entertainment_other );
        	break;        

        // recreation subcats
        case SRCH_RECREATION_SUBCAT_ALL:
        	label = resources.getString( R.string.subcat_recreation_all );
        	break;
        case SRCH_RECREATION_SUBCAT_AMUSEMENT_THEME_PARK:
        	label = resources.getString( R.string.subcat_recreation_amusement_theme_park );
        	break;
        case SRCH_RECREATION_SUBCAT_ARENA_TRACK:
        	label = resources.getString( R.string.subcat_recreation_arena_track );
        	break;
        case SRCH_RECREATION_SUBCAT_BOWLING:
        	label = resources.getString( R.string.subcat_recreation_bowling );
        	break;
        case SRCH_RECREATION_SUBCAT_GOLF_COURSE:
        	label = resources.getString( R.string.subcat_recreation_golf_course );
        	break;
        case SRCH_RECREATION_SUBCAT_PARK_GARDEN:
        	label = resources.getString( R.string.subcat_recreation_park_garden );
        	break;
        case SRCH_RECREATION_SUBCAT_SKI_CENTER_RESORT:
        	label = resources.getString( R.string.subcat_recreation_ski_center_resort );
        	break;
        case SRCH_RECREATION_SUBCAT_SPORTS_FITNESS_CENTER:
        	label = resources.getString( R.string.subcat_recreation_sports_fitness_center );
        	break;
        case SRCH_RECREATION_SUBCAT_SPORTS_COMPLEX_PRO_STADIUM:
        	label = resources.getString( R.string.subcat_recreation_sports_complex_pro_stadium );
        	break;
        	
        	
        // attraction subcats
        case SRCH_ATTRACTION_SUBCAT_ALL:
        	label = resources.getString( R.string.subcat_attractions_all );
        	break;
        case SRCH_ATTRACTION_SUBCAT_AMUSEMENT_THEME_PARK:
        	label = resources.getString( R.string.subcat_attractions_amusement_theme_park );
        	break;
        case SRCH_ATTRACTION_SUBCAT_SPORTS_FACILITIES:
        	label = resources.getString( R.string.subcat_attractions_sports_facilities );
        	break;
        case SRCH_ATTRACTION_SUBCAT_HALL_AUDITORIUM:
        	label = resources.getString( R.string.subcat_attractions_hall_auditorium );
        	break;
        case SRCH_ATTRACTION_SUBCAT_LANDMARK:
        	label = resources.getString( R.string.subcat_attractions_landmark );
        	break;
        case SRCH_ATTRACTION_SUBCAT_PARK_GARDEN:
        	label = resources.getString( R.string.subcat_attractions_park_garden );
        	break;
        case SRCH_ATTRACTION_SUBCAT_WINERY:
        	label = resources.getString( R.string.subcat_attractions_winery );
        	break;
        case SRCH_ATTRACTION_SUBCAT_HOT_SPRINGS:
        	label = resources.getString( R.string.subcat_attractions_hot_springs );
        	break;
        case SRCH_ATTRACTION_SUBCAT_MUSEUM_AND_HISTORICAL:
        	label = resources.getString( R.string.subcat_attractions_museum_and_historical );
        	break;
        case SRCH_ATTRACTION_SUBCAT_EDUCATION:
        	label = resources.getString( R.string.subcat_attractions_education );
        	break;
        case SRCH_ATTRACTION_SUBCAT_CEMETARY:
        	label = resources.getString( R.string.subcat_attractions_cemetary );
        	break;
        case SRCH_ATTRACTION_SUBCAT_ZOO:
        	label = resources.getString( R.string.subcat_attractions_zoo );
        	break;

        // auto service subcats
        case SRCH_AUTO_SRVC_SUBCAT_ALL:
        	label = resources.getString( R.string.subcat_auto_srvc_all );
        	break;
        case SRCH_AUTO_SRVC_SUBCAT_AUTO_RENTAL:
        	label = resources.getString( R.string.subcat_auto_srvc_auto_rental );
        	break;
        case SRCH_AUTO_SRVC_SUBCAT_AUTO_REPAIR:
        	label = resources.getString( R.string.subcat_auto_srvc_auto_repair );
        	break;
        case SRCH_AUTO_SRVC_SUBCAT_AUTO_CLUB:
        	label = resources.getString( R.string.subcat_auto_srvc_auto_club );
        	break;
        case SRCH_AUTO_SRVC_SUBCAT_CAR_WASH:
        	label = resources.getString( R.string.subcat_auto_srvc_car_wash );
        	break;
        case SRCH_AUTO_SRVC_SUBCAT_DEALER_PARTS:
        	label = resources.getString( R.string.subcat_auto_srvc_dealer_parts );
        	break;
        case SRCH_AUTO_SRVC_SUBCAT_PARKING:
        	label = resources.getString( R.string.subcat_auto_srvc_parking );
        	break;
        case SRCH_AUTO_SRVC_SUBCAT_REST_AREA_TOURIST:
        	label = resources.getString( R.string.subcat_auto_srvc_rest_area_tourist );
        	break;
        case SRCH_AUTO_SRVC_SUBCAT_TRUCK_STOP:
        	label = resources.getString( R.string.subcat_auto_srvc_truck_stop );
        	break;
        case SRCH_AUTO_SRVC_SUBCAT_WRECKER:
        	label = resources.getString( R.string.subcat_auto_srvc_wrecker );
        	break;
        	
        	
        // community subcats       	
        case SRCH_COMMUNITY_SUBCAT_ALL:
        	label = resources.getString( R.string.subcat_community_all );
        	break;
        case SRCH_COMMUNITY_SUBCAT_BANK_ATM:
        	label = resources.getString( R.string.subcat_community_bank_atm );
        	break;
        case SRCH_COMMUNITY_SUBCAT_BORDER_CROSSING:
        	label = resources.getString( R.string.subcat_community_border_crossing );
        	break;
        case SRCH_COMMUNITY_SUBCAT_CITY_HALL:
        	label = resources.getString( R.string.subcat_community_city_hall );
        	break;
        case SRCH_COMMUNITY_SUBCAT_COMMUNITY_CENTER:
        	label = resources.getString( R.string.subcat_community_community_center );
        	break;
        case SRCH_COMMUNITY_SUBCAT_COURT_HOUSE:
        	label = resources.getString( R.string.subcat_community_court_house );
        	break;
        case SRCH_COMMUNITY_SUBCAT_FIRE_DEPT:
        	label = resources.getString( R.string.subcat_community_fire_dept );
        	break;
        case SRCH_COMMUNITY_SUBCAT_GOVT_OFFICE:
        	label = resources.getString( R.string.subcat_community_govt_office );
        	break;
        case SRCH_COMMUNITY_SUBCAT_LIBRARY:
        	label = resources.getString( R.string.subcat_community_library );
        	break;
        case SRCH_COMMUNITY_SUBCAT_PLACE_OF_WORSHIP:
        	label = resources.getString( R.string.subcat_community_place_of_worship );
        	break;
        case SRCH_COMMUNITY_SUBCAT_POLICE_STATION:
        	label = resources.getString( R.string.subcat_community_police_station );
        	break;
        case SRCH_COMMUNITY_SUBCAT_POST_OFFICE:
        	label = resources.getString( R.string.subcat_community_post_office );
        	break;
        case SRCH_COMMUNITY_SUBCAT_SCHOOL:
        	label = resources.getString( R.string.subcat_community_school );
        	break;
        case SRCH_COMMUNITY_SUBCAT_UTILITY:
        	label = resources.getString( R.string.subcat_community_utility );
        	break;

        	// other subcategories
        case SRCH_OTHER_SUBCAT_ALL:
        	label = resources.getString( R.string.subcat_other_all );
        	break;
        case SRCH_OTHER_SUBCAT_BUSINESS:
        	label = resources.getString( R.string.subcat_other_business );
        	break;
        case SRCH_OTHER_SUBCAT_COMMUNICATIONS:
        	label = resources.getString( R.string.subcat_other_communications );
        	break;
        case SRCH_OTHER_SUBCAT_GARMIN_DEALERS:
        	label = resources.getString( R.string.subcat_other_garmin_dealers );
        	break;
        case SRCH_OTHER_SUBCAT_MARINA:
        	label = resources.getString( R.string.subcat_other_marina );
        	break;
        case SRCH_OTHER_SUBCAT_OTHER:
        	label = resources.getString( R.string.subcat_other_other );
        	break;
        case SRCH_OTHER_SUBCAT_PERSONAL:
        	label = resources.getString( R.string.subcat_other_personal );
        	break;
        case SRCH_OTHER_SUBCAT_REPAIR_SERVICE:
        	label = resources.getString( R.string.subcat_other_repair_service );
        	break;
        case SRCH_OTHER_SUBCAT_SOCIAL:
        	label = resources.getString( R.string.subcat_other_social );
        	break;
        	
        	//geo_points subcats
        case SRCH_GEO_POINT_SUBCAT_ALL:
        	label = resources.getString( R.string.subcat_geo_points_all );
        	break;
        case SRCH_GEO_POINT_SUBCAT_MANMADE:
        	label = resources.getString( R.string.subcat_geo_points_manmade );
        	break;
        case SRCH_GEO_POINT_SUBCAT_WATER:
        	label = resources.getString( R.string.subcat_geo_points_water );
        	break;
        case SRCH_GEO_POINT_SUBCAT_LAND:
        	label = resources.getString( R.string.subcat_geo_points_land );
        	break;
        	
        case SRCH_MARINE_SERVICES_SUBCAT_ALL: 
        	label = resources.getString( R.string.subcat_marine_all );
        	break;
        case SRCH_MARINE_SERVICES_SUBCAT_FOOD:
        	label = resources.getString( R.string.subcat_marine_food );
        	break;
        case SRCH_MARINE_SERVICES_SUBCAT_WATER:
        	label = resources.getString( R.string.subcat_marine_water );
        	break;
        case SRCH_MARINE_SERVICES_SUBCAT_FUEL:
        	label = resources.getString( R.string.subcat_marine_fuel );
        	break;
        case SRCH_MARINE_SERVICES_SUBCAT_GROCERY:
        	label = resources.getString( R.string.subcat_marine_grocery );
        	break;
        case SRCH_MARINE_SERVICES_SUBCAT_PUMP_OUT:
        	label = resources.getString( R.string.subcat_marine_pumpout );
        	break;
        case SRCH_MARINE_SERVICES_SUBCAT_RAMP:
        	label = resources.getString( R.string.subcat_marine_ramps );
        	break;
        case SRCH_MARINE_SERVICES_SUBCAT_REPAIR:
        	label = resources.getString( R.string.subcat_marine_repair );
        	break;
        case SRCH_MARINE_SERVICES_SUBCAT_RESTROOM:
        	label = resources.getString( R.string.subcat_marine_restrooms );
        	break;
        case SRCH_MARINE_SERVICES_SUBCAT_MOORINGS:
        	label = resources.getString( R.string.subcat_marine_slips_moorings );
        	break;
        }
        return label;
    }

    /**
     * The <code>GalAsyncTask</code> to perform an async search to find the default region.
     * 
     * @param position Location to find the default for.
     * @param listener Listener for the search results.
     * 
     * @return <code>GalAsyncTask</code> to execute.
     */
    public static GalAsyncTask<CSC> findDefaultRegionTask( final SemiCirclePosition position, ISearchResultListener<CSC> listener )
    {
        // Returns a task object without running anything; the service call happens only inside
        // doCall. position is final because the anonymous subclass captures it, while listener
        // only goes to the superclass constructor and needs no final.
        return new GalAsyncTask<CSC>( listener )
        {
            // Runs the region lookup when the task executes; whatever this returns, including
            // null, is what the GalAsyncTask base receives as the result.
            @Override
            public CSC doCall()
            {
                CSC csc = null;
                try
                {
                    // ServiceManager.getService() is called when doCall runs rather than when the
                    // task is built, so the service reached is the one current at execution time.
                    csc =  ServiceManager.getService().getDefaultRegion( position );
                }
                catch( RemoteException e )
                {
                    // Like the supported-filter tasks, this one prints the stack trace. It
                    // still falls through and returns null.
                    e.printStackTrace();
                }
                catch( GarminServiceException e )
                {
                    e.printStackTrace();
                }
                // Null here is the only failure signal passed to the base class, so a listener
                // cannot tell a thrown exception from a service that returned no region.
                return csc;
            }
        };
    }

    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async search to find the regions for a position.
     * 
     * @param position Location to find the regions for.
     * @param listener Listener for the search results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     */
    public static GalIteratorAsyncTask<CSC> findDefaultRegionsTask( final SemiCirclePosition position, ISearchResultListener<CSC> listener  )
    {
        // Iterator form of the region lookup for a position: the GalIteratorAsyncTask base
        // receives CSC.class together with the listener, naming the element type this task is
        // built for.
        return new GalIteratorAsyncTask<CSC>( listener, CSC.class )
        {
            // This override only obtains the ResultIterator; no entries are read here, and the
            // captured position is used unchanged.
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    // Both catch blocks below are empty, so a failed remote call yields the same
                    // null iterator as no result, with nothing logged, unlike
                    // findDefaultRegionTask.
                    iter = ServiceManager.getService().getDefaultRegions( position );
                }
                catch( RemoteException e )
                {
                }
                catch( GarminServiceException e )
                {
                }
                return iter;
            }
        };
    }

    /**
     * The <code>GalAsyncTask</code> to obtain the supported filters for a specified position and radius.
     * 
     * @param position Location to find filters around.
     * @param radius Radius around the position to find filters.
     * @param listener Listener for the results.
     * 
     * @return <code>GalAsyncTask</code> to execute.
     * 
     * @see #getSupportedFilters(ISearchResultListener)
     */
    public static GalAsyncTask<MdbTypeFilter> getSupportedFilters( final SemiCirclePosition position, final int radius, ISearchResultListener<MdbTypeFilter> listener )
    {
        // position and radius are final so the anonymous task can read them when doCall runs;
        // radius is forwarded unchanged, so its unit and range are whatever
        // getSupportedFiltersByPosition expects.
        return new GalAsyncTask<MdbTypeFilter>( listener )
        {
            @Override
            public MdbTypeFilter doCall()
            {
                MdbTypeFilter filters = null;
                try
                {
                    // The MdbTypeFilter obtained here is the input to getSearchCategories,
                    // getSubCategories and the public isSupported, all of which dereference it, so
                    // a null result from a failed call must be checked before it is passed on.
                    filters = ServiceManager.getService().getSupportedFiltersByPosition( position, radius );
                }
                catch( RemoteException e )
                {
                    e.printStackTrace();
                }
                catch( GarminServiceException e )
                {
                    e.printStackTrace();
                }
                return filters;
            }
        };
    }

    /**
     * The <code>GalAsyncTask</code> to obtain the supported filters.
     * 
     * @param listener Listener for the result.
     * 
     * @return <code>GalAsyncTask</code> to execute.
     * 
     * @see #getSupportedFilters(SemiCirclePosition, int, ISearchResultListener)
     */
    public static GalAsyncTask<MdbTypeFilter> getSupportedFilters( ISearchResultListener<MdbTypeFilter> listener )
    {
        // Asks the service for supported filters with no position or radius; failures print a
        // stack trace and yield null, just as in the positional overload.
        return new GalAsyncTask<MdbTypeFilter>( listener )
        {
            @Override
            public MdbTypeFilter doCall()
            {
                MdbTypeFilter filters = null;
                try
                {
                    // The call runs when doCall executes, not when the task is created, so the
                    // filter reflects the service state at that moment.
                    filters = ServiceManager.getService().getSupportedFilters();
                }
                catch( RemoteException e )
                {
                    e.printStackTrace();
                }
                catch( GarminServiceException e )
                {
                    e.printStackTrace();
                }
                return filters;
            }
        };
    }

    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async country search.
     * 
     * @param search Search string.
     * @param listener Listener for the search results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     * 
     * @see #findStatesTask(String, CSC, ISearchResultListener)
     * @see #findCityTask(String, CSC, ISearchResultListener)
     * @see #findStreetsTask(String, CSC, ISearchResultListener)
     * @see #findCityPointsTask(int, String, CSC, SemiCirclePosition, int, ISearchResultListener)
     */
    public static GalIteratorAsyncTask<CSC> findCountriesTask( final String search, ISearchResultListener<CSC> listener  )
    {
        // search is forwarded as typed, with no upper-casing, unlike the fuzzy and street searches
        // further down.
        return new GalIteratorAsyncTask<CSC>( listener, CSC.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    // A RemoteException or service exception leaves iter null and nothing is
                    // logged; the catch blocks are empty.
                    iter = ServiceManager.getService().countrySearch( search );
                }
                catch( RemoteException e )
                {
                }
                catch( GarminServiceException e )
                {
                }
                return iter;
            }
        };
    }

    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async state search given a specific region.
     * 
     * @param search Search string.
     * @param region Region to search for states.
     * @param listener Listener for the search results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     * 
     * @see #findCountriesTask(String, ISearchResultListener)
     * @see #findCityTask(String, CSC, ISearchResultListener)
     * @see #findStreetsTask(String, CSC, ISearchResultListener)
     * @see #findCityPointsTask(int, String, CSC, SemiCirclePosition, int, ISearchResultListener)
     */
    public static GalIteratorAsyncTask<CSC> findStatesTask( final String search, final CSC region, ISearchResultListener<CSC> listener )
    {
        // region narrows the state search and is forwarded as given, as is search; neither is
        // checked or changed before the service call.
        return new GalIteratorAsyncTask<CSC>( listener, CSC.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    iter = ServiceManager.getService().stateSearch( search, region );
                }
                catch( RemoteException e )
                {
                }
                catch( GarminServiceException e )
                {
                }
                return iter;
            }
        };
    }

    /**
     * The <code>GalAsyncTask</code> to perform an async search to find the nearest address to a position.
     * 
     * @param position Location to be near.
     * @param listener Listener for the search result.
     * 
     * @return <code>GalAsyncTask</code> to execute.
     */
    public static GalAsyncTask<SearchResult> findNearestAddressTask( final SemiCirclePosition position, ISearchResultListener<SearchResult> listener )
    {
        // Single-result task: one SearchResult comes back rather than an iterator, which is why it
        // extends GalAsyncTask and not GalIteratorAsyncTask.
        return new GalAsyncTask<SearchResult>( listener )
        {
            @Override
            public SearchResult doCall()
            {
                SearchResult result = null;
                try
                {
                    // Both exceptions are dropped without logging, unlike the region and filter
                    // single-result tasks, so a failure shows up only as a null SearchResult.
                    result = ServiceManager.getService().findNearestAddress( position );
                }
                catch( RemoteException e )
                {
                }
                catch( GarminServiceException e )
                {
                }
                return result;
            }
        };
    }
    
    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async city search for a specified region.
     * 
     * @param search Search string.
     * @param region Region to limit the search to.
     * @param listener Listener for the search results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     * 
     * @see #findCountriesTask(String, ISearchResultListener)
     * @see #findStatesTask(String, CSC, ISearchResultListener)
     * @see #findStreetsTask(String, CSC, ISearchResultListener)
     * @see #findCityPointsTask(int, String, CSC, SemiCirclePosition, int, ISearchResultListener)
     */
    public static GalIteratorAsyncTask<CSC> findCityTask( final String search, final CSC region, ISearchResultListener<CSC> listener )
    {
        // Exact city search: search keeps its original case, whereas findFuzzyCityTask upper-cases
        // it before calling the service.
        return new GalIteratorAsyncTask<CSC>( listener, CSC.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    iter = ServiceManager.getService().citySearch( search, region );
                }
                catch (RemoteException e)
                {
                }
                catch (GarminServiceException e)
                {
                }
                return iter;
            }
        };
    }

    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async fuzzy city search for a specified region.
     * 
     * @param search Search string.
     * @param region Region to limit the search to.
     * @param listener Listener for the search results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     * 
     * @see #findCountriesTask(String, ISearchResultListener)
     * @see #findStatesTask(String, CSC, ISearchResultListener)
     * @see #findStreetsTask(String, CSC, ISearchResultListener)
     * @see #findCityPointsTask(int, String, CSC, SemiCirclePosition, int, ISearchResultListener)
     */
    public static GalIteratorAsyncTask<CSC> findFuzzyCityTask( final String search, final CSC region, ISearchResultListener<CSC> listener )
    {
        // search must be non-null: toUpperCase runs inside getIterator, and the
        // NullPointerException it would throw is caught by neither catch clause, so it leaves
        // getIterator.
        return new GalIteratorAsyncTask<CSC>( listener, CSC.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    iter = ServiceManager.getService().cityFuzzySearch( search.toUpperCase(), region );
                }
                catch (RemoteException e)
                {
                }
                catch (GarminServiceException e)
                {
                }
                return iter;
            }
        };
    }

   /**
     * The <code>GalIteratorAsyncTask</code> to perform an async streets search for a specified region.
     * 
     * @param search Search string.
     * @param region Region to limit the search to.
     * @param listener Listener for the search results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     * 
     * @see #findCountriesTask(String, ISearchResultListener)
     * @see #findStatesTask(String, CSC, ISearchResultListener)
     * @see #findCityTask(String, CSC, ISearchResultListener)
     * @see #findCityPointsTask(int, String, CSC, SemiCirclePosition, int, ISearchResultListener)
     */
    public static GalIteratorAsyncTask<Street> findStreetsTask( final String search, final CSC region, ISearchResultListener<Street> listener )
    {
        // Even the non-fuzzy street search upper-cases its text, unlike findCityTask; its results
        // are built for Street.class rather than CSC.
        return new GalIteratorAsyncTask<Street>( listener, Street.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    // A new upper-cased string is made each time getIterator runs; the captured
                    // search string itself is left as it was, since Java strings are immutable.
                    iter = ServiceManager.getService().streetSearch( search.toUpperCase(), region );
                }
                catch (RemoteException e)
                {
                }
                catch (GarminServiceException e)
                {
                }
                return iter;
            }
        };
    }
    
    
    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async fuzzy streets search for a specified region.
     * 
     * @param search Search string.
     * @param region Region to limit the search to.
     * @param listener Listener for the search results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     * 
     * @see #findCountriesTask(String, ISearchResultListener)
     * @see #findStatesTask(String, CSC, ISearchResultListener)
     * @see #findCityTask(String, CSC, ISearchResultListener)
     * @see #findCityPointsTask(int, String, CSC, SemiCirclePosition, int, ISearchResultListener)
     */
    public static GalIteratorAsyncTask<Street> findFuzzyStreetsTask( final String search, final CSC region, ISearchResultListener<Street> listener )
    {
        // Fuzzy counterpart of findStreetsTask with the same upper-casing, the same Street element
        // type and the same empty catch blocks; only the service method called differs.
        return new GalIteratorAsyncTask<Street>( listener, Street.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    iter = ServiceManager.getService().streetFuzzySearch( search.toUpperCase(), region );
                }
                catch (RemoteException e)
                {
                }
                catch (GarminServiceException e)
                {
                }
                return iter;
            }
        };
    }        
    
    
    /**
     * Builds an iterator task for city points; numResults, search, region, posn and maxDistance
     * are all final so the anonymous task can read them later, and they are forwarded to
     * findCityPoints in this same order.
     */
    public static GalIteratorAsyncTask<SearchResult> findCityPointsTask( final int numResults, final String search, final CSC region, final SemiCirclePosition posn, final int maxDistance, ISearchResultListener<SearchResult> listener )
    {
    	return new GalIteratorAsyncTask<SearchResult>( listener, SearchResult.class )
        {
	    	@Override
	    	public ResultIterator getIterator()
	    	{
	    		ResultIterator iter = null;
	    		try
	    		{
	    			// The catch parameters are named ignore: both failure kinds are dropped and
	    			// iter stays null, which is what the base class receives.
	    			iter = ServiceManager.getService().findCityPoints(numResults, search, region, posn, maxDistance);
	    		}
	    		catch (RemoteException ignore)
	    		{
	    		}
	    		catch (GarminServiceException ignore)
	    		{
	    		}
	    		return iter;
	    	}
        };
    }

    
    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async nearest points search.
     * 
     * @param numResults Maximum number of results to return.
     * @param filters Filter to limit the search to.
     * @param search Search string.
     * @param searchPos Search position.
     * @param marinePoiMask Marine POI mask.
     * @param listener Listener for the search results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     * 
     * @see #findCityPointsTask(int, String, CSC, SemiCirclePosition, int, ISearchResultListener)
     */
    public static GalIteratorAsyncTask<SearchResult> nearestPointsSearch( final int numResults, final MdbTypeFilterList filters, final String search, final SemiCirclePosition searchPos, final int marinePoiMask, ISearchResultListener<SearchResult> listener )
    {
    	// filters is an MdbTypeFilterList, a different type from the MdbTypeFilter used by the
    	// category helpers above; marinePoiMask is forwarded untouched as an int, so its meaning
    	// is set by the service.
    	return new GalIteratorAsyncTask<SearchResult>( listener, SearchResult.class )
        {
	    	@Override
	    	public ResultIterator getIterator()
	    	{
	    		ResultIterator iter = null;
	    		try
	    		{
	    			// search is sent as given here, with no upper-casing, and numResults is
	    			// forwarded without any bound check against MAX_RESULTS or anything else.
	    			iter = ServiceManager.getService().nearestPointsSearch( numResults, filters, search, searchPos, marinePoiMask );
	    		}
	    		catch (RemoteException ignore)
	    		{
	    		}
	    		catch (GarminServiceException ignore)
	    		{
	    		}
	    		return iter;
	    	}
        };
    }

    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async address search.
     * 
     * @param numResults Maximum number of results to return.
     * @param houseNum Address's house or building number.
     * @param street Street to find the address around/on.
     * @param region Region to limit the search to.
     * @param listener Listener for the result.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     */
    public static GalIteratorAsyncTask<SearchResult> findAddressSearch( final int numResults, final String houseNum, final Street street, final CSC region, ISearchResultListener<SearchResult> listener )
    {
    	// houseNum travels as a String and is not parsed here; street must be a Street object of
    	// the kind findStreetsTask yields, and region a CSC.
    	return new GalIteratorAsyncTask<SearchResult>( listener, SearchResult.class )
        {
	    	@Override
	    	public ResultIterator getIterator()
	    	{
	    		ResultIterator iter = null;
	    		try
	    		{
	    			iter = ServiceManager.getService().findAddress( numResults, houseNum, street, region );
	    		}
	    		catch (RemoteException ignore)
	    		{
	    		}
	    		catch (GarminServiceException ignore)
	    		{
	    		}
	    		return iter;
	    	}
        };
    }

    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async fuzzy address search.
     * 
     * @param numResults Maximum number of results to return.
     * @param houseNum Address's house or building number.
     * @param street Street to find the address around/on.
     * @param regions Regions to limit the search to.
     * @param listener Listener for the result.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     * 
     * @see #findAddressSearch(int, String, Street, CSC, ISearchResultListener)
     */
    public static GalIteratorAsyncTask<SearchResult> findFuzzyAddressSearch( final int numResults, final String houseNum, final String street, final CityStateCountryStrings[] regions, ISearchResultListener<SearchResult> listener )
    {
    	// Fuzzy form of findAddressSearch: the street is plain text rather than a Street, and the
    	// region is an array of CityStateCountryStrings rather than a single CSC.
    	return new GalIteratorAsyncTask<SearchResult>( listener, SearchResult.class )
        {
	    	@Override
	    	public ResultIterator getIterator()
	    	{
	    		ResultIterator iter = null;
	    		try
	    		{
	    			// Only street is upper-cased; houseNum and regions are sent as given, and a
	    			// null street throws NullPointerException out of getIterator because neither
	    			// catch clause handles it.
	    			iter = ServiceManager.getService().findFuzzyAddress( numResults, houseNum, street.toUpperCase(), regions );
	    		}
	    		catch (RemoteException ignore)
	    		{
	    		}
	    		catch (GarminServiceException ignore)
	    		{
	    		}
	    		return iter;
	    	}
        };
    }
    
    /**
     * Iterator task for the crossing of two streets within region, producing Intersection
     * elements; street1, street2 and region are forwarded to findIntersection in the order given.
     */
    public static GalIteratorAsyncTask<Intersection> findIntersectionSearch( final int numResults, final Street street1, final Street street2, final CSC region, ISearchResultListener<Intersection> listener )
    {
        return new GalIteratorAsyncTask<Intersection>( listener, Intersection.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    iter = ServiceManager.getService().findIntersection( street1, street2, region );
                }
                catch (RemoteException ignore)
                {
                }
                catch (GarminServiceException ignore)
                {
                }
                return iter;
            }
        };
    }
    
    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async nearest cities search.
     * 
     * @param numResults Maximum number of results to return.
     * @param search Search string.
     * @param posn Position to search.
     * @param maxDistance Maximum distance for the search.
     * @param route Route to search along.
     * @param maxRouteDistance Maximum distance for the search along the route.
     * @param listener Listener for the search results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     * 
     * @see #findCityPointsTask(int, String, CSC, SemiCirclePosition, int, ISearchResultListener)
     * @see #nearestPointsSearch(int, MdbTypeFilterList, String, SemiCirclePosition, int, ISearchResultListener)
     */
    public static GalIteratorAsyncTask<SearchResult> findNearestCityPointsSearch( final int numResults, final String search, final SemiCirclePosition posn, final int maxDistance, final Route route, final int maxRouteDistance, ISearchResultListener<SearchResult> listener )
    {
        // Searches cities near posn within maxDistance and along route within maxRouteDistance.
        // All six search arguments are forwarded in this order, and since both distances are plain
        // ints, swapping them would pass the compiler unnoticed.
        return new GalIteratorAsyncTask<SearchResult>( listener, SearchResult.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    iter = ServiceManager.getService().findNearestCityPoints(numResults, search, posn, maxDistance, route, maxRouteDistance);
                }
                catch (RemoteException ignore)
                {
                }
                catch (GarminServiceException ignore)
                {
                }
                return iter;
            }
        };
    }

    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async named trail search.
     * 
     * @param numResults Maximum number of results to return.
     * @param search Search string.
     * @param posn Position to search.
     * @param listener Listener for the search results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     * 
     * @see #findCityPointsTask(int, String, CSC, SemiCirclePosition, int, ISearchResultListener)
     * @see #nearestPointsSearch(int, MdbTypeFilterList, String, SemiCirclePosition, int, ISearchResultListener)
     * @see #findNearestCityPointsSearch(int, String, SemiCirclePosition, int, Route, int, ISearchResultListener)
     */
    public static GalIteratorAsyncTask<SearchResult> findNamedTrailSearch( final int numResults, final String search, final SemiCirclePosition posn, ISearchResultListener<SearchResult> listener )
    {
        // Named-trail search takes only a count, a text and a position, with no region or distance
        // limit, and forwards them unchanged.
        return new GalIteratorAsyncTask<SearchResult>( listener, SearchResult.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    iter = ServiceManager.getService().findNamedTrailSearch(numResults, search, posn);
                }
                catch (RemoteException ignore)
                {
                }
                catch (GarminServiceException ignore)
                {
                }
                return iter;
            }
        };
    }

    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async search for Geo-caches.
     * 
     * @param search Search string.
     * @param posn Position to search.
     * @param filter Geocache filter for the search.
     * @param flogIdx Index passed on to the geocache search.
     * @param listener Listener for the results.
     */
    public static GalIteratorAsyncTask<SearchResult> findGeocaches( final String search, final SemiCirclePosition posn, final GeocacheFilter filter, final int flogIdx, ISearchResultListener<SearchResult> listener )
    {
        // flogIdx is passed straight to findGeocaches; filter is a GeocacheFilter object rather
        // than the MdbTypeFilterList used by nearestPointsSearch.
        return new GalIteratorAsyncTask<SearchResult>( listener, SearchResult.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    iter = ServiceManager.getService().findGeocaches( search, posn, filter, flogIdx );
                }
                catch (RemoteException ignore)
                {
                }
                catch (GarminServiceException ignore)
                {
                }
                return iter;
            }
        };
    }

    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async search for Regions.
     * 
     * @param search Search string.
     * @param listener Listener for the results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     */
    public static GalIteratorAsyncTask<CSC> findRegions( final String search, ISearchResultListener<CSC> listener )
    {
        // Region search by text alone; its results are CSC objects like those of the country,
        // state and city tasks, which is the type findStatesTask, findCityTask and findStreetsTask
        // take as their region argument.
        return new GalIteratorAsyncTask<CSC>( listener, CSC.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    iter = ServiceManager.getService().findRegions( search );
                }
                catch (RemoteException ignore)
                {
                }
                catch (GarminServiceException ignore)
                {
                }
                return iter;
            }
        };
    }

    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async search for CityStateCountryStrings.
     * 
     * @param search Search string.
     * @param listener Listener for the results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     */
    public static GalIteratorAsyncTask<CityStateCountryStrings> findCityStateCountry( final String search, ISearchResultListener<CityStateCountryStrings> listener )
    {
        // Produces CityStateCountryStrings elements, the same type findFuzzyAddressSearch takes
        // for its regions array.
        return new GalIteratorAsyncTask<CityStateCountryStrings>( listener, CityStateCountryStrings.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    iter = ServiceManager.getService().findCityStateCountry( search );
                }
                catch (RemoteException ignore)
                {
                }
                catch (GarminServiceException ignore)
                {
                }
                return iter;
            }
        };
    }

    /**
     * The <code>GalIteratorAsyncTask</code> to perform an async search for adventures.
     * 
     * @param search Search string.
     * @param posn Position to search.
     * @param listener Listener for the results.
     * 
     * @return <code>GalIteratorAsyncTask</code> to execute.
     */
    public static GalIteratorAsyncTask<SearchResult> findAdventures( final String search, final SemiCirclePosition posn, ISearchResultListener<SearchResult> listener )
    {
        // Adventure search by text and position yielding SearchResult elements; as with the other
        // iterator tasks, a failed call reaches the base class only as a null iterator.
        return new GalIteratorAsyncTask<SearchResult>( listener, SearchResult.class )
        {
            @Override
            public ResultIterator getIterator()
            {
                ResultIterator iter = null;
                try
                {
                    iter = ServiceManager.getService().findAdventures( search, posn );
                }
                catch (RemoteException ignore)
                {
                }
                catch (GarminServiceException ignore)
                {
                }
                return iter;
            }
        };        
    }
}
