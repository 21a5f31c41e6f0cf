package com.garmin.android.gal.search;

import com.garmin.android.gal.jni.SearchManager.SearchCategory;
import com.garmin.android.gal.jni.SearchManager.SubCategory;
import com.garmin.android.gal.objs.TypeSubtypePair;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

/**
 * The point of interest table: the map database type and subtype of each search category and
 * subcategory. A point of interest has one type and one subtype (MdbTypeSubtypeAttribute). In a
 * filter ({@link TypeSubtypePair}, keyed by Integer.toString(type)) the subtype is a mask with bit
 * (1 &lt;&lt; s) for each subtype s it takes (-1 takes them all); a point passes the filter when the
 * filter holds its type with its subtype's bit set. The engine's point data and supported filters
 * use the same numbers.
 * <pre>
 * type  category (subtypes)
 *  1    fuel (0)
 *  2    lodging: 0 hotel/motel, 1 B&amp;B/inn, 2 resort, 3 campground/RV park, 4 park,
 *       5 sport/instructional camp
 *  3    food: 0 American, 1 Asian, 2 bagel/donut, 3 barbecue, 4 British, 5 cafe, 6 Chinese,
 *       7 deli, 8 fast food, 9 French, 10 German, 11 international, 12 Italian, 13 Mexican,
 *       14 other, 15 pizza, 16 seafood, 17 specialty, 18 steak/grill
 *  4    food: 0 African ... 18 Indian, 19 Indonesian/Malaysian (SubCategory order)
 *  5    food: 0 Japanese ... 18 vegetarian, 19 Vietnamese (SubCategory order)
 *  6    food: 0 Punjabi ... 13 Hyderabadi (SubCategory order)
 *  7    shopping: 0 apparel, 1 computer/software, 2 consumer electronics, 3 convenience,
 *       4 department, 5 general merchandise, 6 grocery, 7 home furnishings, 8 house/garden,
 *       9 office supply, 10 other, 11 pharmacy/chemist, 12 shopping center, 13 specialty retail
 *  8    transportation: 0 air, 1 ground, 2 transportation service, 3 taxi stand (also the taxi
 *       stand category), 4 public transit (also the mass transit category)
 *  9    entertainment: 0 bar/nightclub, 1 casino, 2 live theater, 3 movie theater, 4 other
 * 10    recreation: 0 arena/track, 1 bowling, 2 golf course, 3 ski center/resort,
 *       4 sports/fitness center, 5 sports complex/pro stadium
 * 11    attractions: 0 amusement/theme park, 1 sports facilities, 2 hall/auditorium, 3 landmark,
 *       4 park/garden, 5 winery, 6 hot springs, 7 museum/historical, 8 education, 9 cemetery,
 *       10 zoo (recreation's amusement park and park/garden are 11/0 and 11/4)
 * 12    auto services: 0 auto rental (also transportation's), 1 auto repair, 2 auto club,
 *       3 car wash, 4 dealer/parts, 5 parking (also the parking category), 6 rest area/tourist,
 *       7 truck stop, 8 wrecker
 * 13    community: 0 bank/ATM (also the bank/ATM category), 1 border crossing, 2 city hall,
 *       3 community center, 4 court house, 5 fire department, 6 government office, 7 library,
 *       8 place of worship, 9 police station (also the police category), 10 post office,
 *       11 school, 12 utility
 * 14    hospital (0)
 * 15    other: 0 business, 1 communications, 2 dealers, 3 marina, 4 personal, 5 repair service,
 *       6 social, 7 other
 * 16    building/residence (0)
 * 17    public restroom (0)
 * 18    marine services: 0 food, 1 water, 2 fuel, 3 grocery, 4 pump out, 5 ramp, 6 repair,
 *       7 restroom, 8 moorings
 * 19    geographic points: 0 man-made, 1 water, 2 land
 * 20    named trails (0)
 * 21    extras (custom points, 0)
 * 22    addresses and intersections (0)
 * 23    cities (0)
 * 24    fishing/hunting information (0)
 * 25    fishing/hunting facilities (0)
 * 29    tide stations: 0, 1, 2, 3, 6; current stations: 4, 5, 7
 * 32    obstructions (0)
 * 33    navaids (0)
 * 34    anchorages (0)
 * 35    restricted areas (0)
 * </pre>
 */
public class GmapConstants {

    /** The subcategories that stand for their whole category. */
    private static final EnumSet<SubCategory> ALL_SUBCATEGORIES = EnumSet.of(
            SubCategory.SRCH_FOOD_SUBCAT_ALL, SubCategory.SRCH_SHOP_SUBCAT_ALL,
            SubCategory.SRCH_TRANSPORTATION_SUBCAT_ALL, SubCategory.SRCH_ENTERTAIN_SUBCAT_ALL,
            SubCategory.SRCH_RECREATION_SUBCAT_ALL, SubCategory.SRCH_ATTRACTION_SUBCAT_ALL,
            SubCategory.SRCH_AUTO_SRVC_SUBCAT_ALL, SubCategory.SRCH_COMMUNITY_SUBCAT_ALL,
            SubCategory.SRCH_LODGING_SUBCAT_ALL, SubCategory.SRCH_OTHER_SUBCAT_ALL,
            SubCategory.SRCH_GEO_POINT_SUBCAT_ALL, SubCategory.SRCH_MARINE_SERVICES_SUBCAT_ALL);

    /** The types a base map holds; the last one is the base map's point of interest type. */
    private static final int[] BASE_MAP_TYPES = { 23, 19 };

    private static final List<Entry> TABLE = new ArrayList<Entry>();

    static {
        addCategory(SearchCategory.SRCH_CAT_FUEL, 1, 0);
        addSubtypes(SearchCategory.SRCH_CAT_LODGING, 2,
                SubCategory.SRCH_LODGING_SUBCAT_HOTEL_MOTEL,
                SubCategory.SRCH_LODGING_SUBCAT_B_AND_B_INN,
                SubCategory.SRCH_LODGING_SUBCAT_RESORT,
                SubCategory.SRCH_LODGING_SUBCAT_CAMPGROUND_RV_PARK,
                SubCategory.SRCH_LODGING_SUBCAT_PARK,
                SubCategory.SRCH_LODGING_SUBCAT_SPORT_INSTRUCTIONAL_CAMP);
        addSubtypes(SearchCategory.SRCH_CAT_FOOD, 3,
                SubCategory.SRCH_FOOD_SUBCAT_AMERICAN,
                SubCategory.SRCH_FOOD_SUBCAT_ASIAN,
                SubCategory.SRCH_FOOD_SUBCAT_BAGEL_DONUT,
                SubCategory.SRCH_FOOD_SUBCAT_BBQ,
                SubCategory.SRCH_FOOD_SUBCAT_BRITISH,
                SubCategory.SRCH_FOOD_SUBCAT_CAFE,
                SubCategory.SRCH_FOOD_SUBCAT_CHINESE,
                SubCategory.SRCH_FOOD_SUBCAT_DELI,
                SubCategory.SRCH_FOOD_SUBCAT_FAST_FOOD,
                SubCategory.SRCH_FOOD_SUBCAT_FRENCH,
                SubCategory.SRCH_FOOD_SUBCAT_GERMAN,
                SubCategory.SRCH_FOOD_SUBCAT_INTL,
                SubCategory.SRCH_FOOD_SUBCAT_ITALIAN,
                SubCategory.SRCH_FOOD_SUBCAT_MEXICAN,
                SubCategory.SRCH_FOOD_SUBCAT_OTHER,
                SubCategory.SRCH_FOOD_SUBCAT_PIZZA,
                SubCategory.SRCH_FOOD_SUBCAT_SEAFOOD,
                SubCategory.SRCH_FOOD_SUBCAT_SPECIALTY,
                SubCategory.SRCH_FOOD_SUBCAT_STEAK_GRILL);
        addSubtypes(SearchCategory.SRCH_CAT_FOOD, 4,
                SubCategory.SRCH_FOOD_SUBCAT_AFRICAN,
                SubCategory.SRCH_FOOD_SUBCAT_AUSTRALIAN,
                SubCategory.SRCH_FOOD_SUBCAT_AUSTRIAN,
                SubCategory.SRCH_FOOD_SUBCAT_BALKAN,
                SubCategory.SRCH_FOOD_SUBCAT_BELGIAN,
                SubCategory.SRCH_FOOD_SUBCAT_BISTRO,
                SubCategory.SRCH_FOOD_SUBCAT_BOHEMIAN,
                SubCategory.SRCH_FOOD_SUBCAT_CAJUN_CARIBBEAN,
                SubCategory.SRCH_FOOD_SUBCAT_CALIFORNIAN,
                SubCategory.SRCH_FOOD_SUBCAT_CANADIAN,
                SubCategory.SRCH_FOOD_SUBCAT_CONTINENTAL,
                SubCategory.SRCH_FOOD_SUBCAT_DUTCH,
                SubCategory.SRCH_FOOD_SUBCAT_EAST_EUROPEAN,
                SubCategory.SRCH_FOOD_SUBCAT_FILIPINO,
                SubCategory.SRCH_FOOD_SUBCAT_FINNISH,
                SubCategory.SRCH_FOOD_SUBCAT_GREEK,
                SubCategory.SRCH_FOOD_SUBCAT_HAWAIIAN_POLYNESIAN,
                SubCategory.SRCH_FOOD_SUBCAT_HUNGARIAN,
                SubCategory.SRCH_FOOD_SUBCAT_INDIAN,
                SubCategory.SRCH_FOOD_SUBCAT_INDONESIAN_MALAYSIAN);
        addSubtypes(SearchCategory.SRCH_CAT_FOOD, 5,
                SubCategory.SRCH_FOOD_SUBCAT_JAPANESE,
                SubCategory.SRCH_FOOD_SUBCAT_JEWISH_KOSHER,
                SubCategory.SRCH_FOOD_SUBCAT_KOREAN,
                SubCategory.SRCH_FOOD_SUBCAT_LATIN_AMERICAN,
                SubCategory.SRCH_FOOD_SUBCAT_MALTESE,
                SubCategory.SRCH_FOOD_SUBCAT_MIDDLE_EASTERN,
                SubCategory.SRCH_FOOD_SUBCAT_POLISH,
                SubCategory.SRCH_FOOD_SUBCAT_PORTUGUESE,
                SubCategory.SRCH_FOOD_SUBCAT_RUSSIAN,
                SubCategory.SRCH_FOOD_SUBCAT_SCANDINAVIAN,
                SubCategory.SRCH_FOOD_SUBCAT_SOUTH_AMERICAN,
                SubCategory.SRCH_FOOD_SUBCAT_SOUTHEAST_ASIAN,
                SubCategory.SRCH_FOOD_SUBCAT_SOUTHWESTERN,
                SubCategory.SRCH_FOOD_SUBCAT_SPANISH,
                SubCategory.SRCH_FOOD_SUBCAT_SURINAMESE,
                SubCategory.SRCH_FOOD_SUBCAT_SWISS,
                SubCategory.SRCH_FOOD_SUBCAT_THAI,
                SubCategory.SRCH_FOOD_SUBCAT_TURKISH,
                SubCategory.SRCH_FOOD_SUBCAT_VEGETARIAN,
                SubCategory.SRCH_FOOD_SUBCAT_VIETNAMESE);
        addSubtypes(SearchCategory.SRCH_CAT_FOOD, 6,
                SubCategory.SRCH_FOOD_SUBCAT_PUNJABI,
                SubCategory.SRCH_FOOD_SUBCAT_RAJASTHANI,
                SubCategory.SRCH_FOOD_SUBCAT_MOGHLAI,
                SubCategory.SRCH_FOOD_SUBCAT_BENGALI,
                SubCategory.SRCH_FOOD_SUBCAT_GOAN,
                SubCategory.SRCH_FOOD_SUBCAT_JAIN,
                SubCategory.SRCH_FOOD_SUBCAT_KONKANI,
                SubCategory.SRCH_FOOD_SUBCAT_GUJARATI,
                SubCategory.SRCH_FOOD_SUBCAT_PARSI,
                SubCategory.SRCH_FOOD_SUBCAT_SOUTH_INDIAN,
                SubCategory.SRCH_FOOD_SUBCAT_MAHARASHTRIAN,
                SubCategory.SRCH_FOOD_SUBCAT_NORTH_INDIAN,
                SubCategory.SRCH_FOOD_SUBCAT_MALVANI,
                SubCategory.SRCH_FOOD_SUBCAT_HYDERABADI);
        addSubtypes(SearchCategory.SRCH_CAT_SHOPPING, 7,
                SubCategory.SRCH_SHOP_SUBCAT_APPAREL,
                SubCategory.SRCH_SHOP_SUBCAT_COMP_SOFTWARE,
                SubCategory.SRCH_SHOP_SUBCAT_CONSUMER_ELECTRONICS_STORE,
                SubCategory.SRCH_SHOP_SUBCAT_CONVENIENCE,
                SubCategory.SRCH_SHOP_SUBCAT_DEPARTMENT,
                SubCategory.SRCH_SHOP_SUBCAT_GEN_MERCHANDISE,
                SubCategory.SRCH_SHOP_SUBCAT_GROCERY,
                SubCategory.SRCH_SHOP_SUBCAT_HOME_FURNISHINGS,
                SubCategory.SRCH_SHOP_SUBCAT_HOUSE_GARDEN,
                SubCategory.SRCH_SHOP_SUBCAT_OFFICE_SUPLY_STORE,
                SubCategory.SRCH_SHOP_SUBCAT_OTHER,
                SubCategory.SRCH_SHOP_SUBCAT_PHARM_CHEM,
                SubCategory.SRCH_SHOP_SUBCAT_SHOPPING_CENTER,
                SubCategory.SRCH_SHOP_SUBCAT_SPECIALTY_RETAIL);
        addSubtypes(SearchCategory.SRCH_CAT_TRANSPORTATION, 8,
                SubCategory.SRCH_TRANSPORTATION_SUBCAT_AIR,
                SubCategory.SRCH_TRANSPORTATION_SUBCAT_GROUND,
                SubCategory.SRCH_TRANSPORTATION_SUBCAT_TRANSPORTATION_SERVICE,
                SubCategory.SRCH_TRANSPORTATION_SUBCAT_TAXI_STAND,
                SubCategory.SRCH_TRANSPORTATION_SUBCAT_PUBLIC_TRANSIT);
        add(SearchCategory.SRCH_CAT_TRANSPORTATION,
                SubCategory.SRCH_TRANSPORTATION_SUBCAT_AUTO_RENTAL, 12, 0);
        addCategory(SearchCategory.SRCH_CAT_TAXI_STAND, 8, 3);
        addCategory(SearchCategory.SRCH_CAT_MM_TRANSIT, 8, 4);
        addSubtypes(SearchCategory.SRCH_CAT_ENTERTAINMENT, 9,
                SubCategory.SRCH_ENTERTAIN_SUBCAT_BAR_NIGHTCLUB,
                SubCategory.SRCH_ENTERTAIN_SUBCAT_CASINO,
                SubCategory.SRCH_ENTERTAIN_SUBCAT_LIVE_THEATER,
                SubCategory.SRCH_ENTERTAIN_SUBCAT_MOVIE_THEATER,
                SubCategory.SRCH_ENTERTAIN_SUBCAT_OTHER);
        addSubtypes(SearchCategory.SRCH_CAT_RECREATION, 10,
                SubCategory.SRCH_RECREATION_SUBCAT_ARENA_TRACK,
                SubCategory.SRCH_RECREATION_SUBCAT_BOWLING,
                SubCategory.SRCH_RECREATION_SUBCAT_GOLF_COURSE,
                SubCategory.SRCH_RECREATION_SUBCAT_SKI_CENTER_RESORT,
                SubCategory.SRCH_RECREATION_SUBCAT_SPORTS_FITNESS_CENTER,
                SubCategory.SRCH_RECREATION_SUBCAT_SPORTS_COMPLEX_PRO_STADIUM);
        add(SearchCategory.SRCH_CAT_RECREATION,
                SubCategory.SRCH_RECREATION_SUBCAT_AMUSEMENT_THEME_PARK, 11, 0);
        add(SearchCategory.SRCH_CAT_RECREATION,
                SubCategory.SRCH_RECREATION_SUBCAT_PARK_GARDEN, 11, 4);
        addSubtypes(SearchCategory.SRCH_CAT_ATTRACTIONS, 11,
                SubCategory.SRCH_ATTRACTION_SUBCAT_AMUSEMENT_THEME_PARK,
                SubCategory.SRCH_ATTRACTION_SUBCAT_SPORTS_FACILITIES,
                SubCategory.SRCH_ATTRACTION_SUBCAT_HALL_AUDITORIUM,
                SubCategory.SRCH_ATTRACTION_SUBCAT_LANDMARK,
                SubCategory.SRCH_ATTRACTION_SUBCAT_PARK_GARDEN,
                SubCategory.SRCH_ATTRACTION_SUBCAT_WINERY,
                SubCategory.SRCH_ATTRACTION_SUBCAT_HOT_SPRINGS,
                SubCategory.SRCH_ATTRACTION_SUBCAT_MUSEUM_AND_HISTORICAL,
                SubCategory.SRCH_ATTRACTION_SUBCAT_EDUCATION,
                SubCategory.SRCH_ATTRACTION_SUBCAT_CEMETARY,
                SubCategory.SRCH_ATTRACTION_SUBCAT_ZOO);
        addSubtypes(SearchCategory.SRCH_CAT_AUTO_SERVICES, 12,
                SubCategory.SRCH_AUTO_SRVC_SUBCAT_AUTO_RENTAL,
                SubCategory.SRCH_AUTO_SRVC_SUBCAT_AUTO_REPAIR,
                SubCategory.SRCH_AUTO_SRVC_SUBCAT_AUTO_CLUB,
                SubCategory.SRCH_AUTO_SRVC_SUBCAT_CAR_WASH,
                SubCategory.SRCH_AUTO_SRVC_SUBCAT_DEALER_PARTS,
                SubCategory.SRCH_AUTO_SRVC_SUBCAT_PARKING,
                SubCategory.SRCH_AUTO_SRVC_SUBCAT_REST_AREA_TOURIST,
                SubCategory.SRCH_AUTO_SRVC_SUBCAT_TRUCK_STOP,
                SubCategory.SRCH_AUTO_SRVC_SUBCAT_WRECKER);
        addCategory(SearchCategory.SRCH_CAT_PARKING, 12, 5);
        addSubtypes(SearchCategory.SRCH_CAT_COMMUNITY, 13,
                SubCategory.SRCH_COMMUNITY_SUBCAT_BANK_ATM,
                SubCategory.SRCH_COMMUNITY_SUBCAT_BORDER_CROSSING,
                SubCategory.SRCH_COMMUNITY_SUBCAT_CITY_HALL,
                SubCategory.SRCH_COMMUNITY_SUBCAT_COMMUNITY_CENTER,
                SubCategory.SRCH_COMMUNITY_SUBCAT_COURT_HOUSE,
                SubCategory.SRCH_COMMUNITY_SUBCAT_FIRE_DEPT,
                SubCategory.SRCH_COMMUNITY_SUBCAT_GOVT_OFFICE,
                SubCategory.SRCH_COMMUNITY_SUBCAT_LIBRARY,
                SubCategory.SRCH_COMMUNITY_SUBCAT_PLACE_OF_WORSHIP,
                SubCategory.SRCH_COMMUNITY_SUBCAT_POLICE_STATION,
                SubCategory.SRCH_COMMUNITY_SUBCAT_POST_OFFICE,
                SubCategory.SRCH_COMMUNITY_SUBCAT_SCHOOL,
                SubCategory.SRCH_COMMUNITY_SUBCAT_UTILITY);
        addCategory(SearchCategory.SRCH_CAT_BANKATM, 13, 0);
        addCategory(SearchCategory.SRCH_CAT_POLICE, 13, 9);
        addCategory(SearchCategory.SRCH_CAT_HOSPITAL, 14, 0);
        addSubtypes(SearchCategory.SRCH_CAT_OTHER, 15,
                SubCategory.SRCH_OTHER_SUBCAT_BUSINESS,
                SubCategory.SRCH_OTHER_SUBCAT_COMMUNICATIONS,
                SubCategory.SRCH_OTHER_SUBCAT_GARMIN_DEALERS,
                SubCategory.SRCH_OTHER_SUBCAT_MARINA,
                SubCategory.SRCH_OTHER_SUBCAT_PERSONAL,
                SubCategory.SRCH_OTHER_SUBCAT_REPAIR_SERVICE,
                SubCategory.SRCH_OTHER_SUBCAT_SOCIAL,
                SubCategory.SRCH_OTHER_SUBCAT_OTHER);
        addCategory(SearchCategory.SRCH_CAT_BUILDING_RESIDENCE, 16, 0);
        addCategory(SearchCategory.SRCH_CAT_PUBLIC_RESTROOM, 17, 0);
        addSubtypes(SearchCategory.SRCH_CAT_MARINE_SERVICES, 18,
                SubCategory.SRCH_MARINE_SERVICES_SUBCAT_FOOD,
                SubCategory.SRCH_MARINE_SERVICES_SUBCAT_WATER,
                SubCategory.SRCH_MARINE_SERVICES_SUBCAT_FUEL,
                SubCategory.SRCH_MARINE_SERVICES_SUBCAT_GROCERY,
                SubCategory.SRCH_MARINE_SERVICES_SUBCAT_PUMP_OUT,
                SubCategory.SRCH_MARINE_SERVICES_SUBCAT_RAMP,
                SubCategory.SRCH_MARINE_SERVICES_SUBCAT_REPAIR,
                SubCategory.SRCH_MARINE_SERVICES_SUBCAT_RESTROOM,
                SubCategory.SRCH_MARINE_SERVICES_SUBCAT_MOORINGS);
        addSubtypes(SearchCategory.SRCH_CAT_GEO_POINTS, 19,
                SubCategory.SRCH_GEO_POINT_SUBCAT_MANMADE,
                SubCategory.SRCH_GEO_POINT_SUBCAT_WATER,
                SubCategory.SRCH_GEO_POINT_SUBCAT_LAND);
        addCategory(SearchCategory.SRCH_CAT_NAMED_TRAIL, 20, 0);
        addCategory(SearchCategory.SRCH_CAT_EXTRAS, 21, 0);
        addCategory(SearchCategory.SRCH_CAT_ADDRESS_INTERSECTION, 22, 0);
        addCategory(SearchCategory.SRCH_CAT_CITIES, 23, 0);
        addCategory(SearchCategory.SRCH_CAT_FHS_INFO, 24, 0);
        addCategory(SearchCategory.SRCH_CAT_FHS_FACILITIES, 25, 0);
        addCategory(SearchCategory.SRCH_CAT_TIDES, 29, 0, 1, 2, 3, 6);
        addCategory(SearchCategory.SRCH_CAT_CURRENTS, 29, 4, 5, 7);
        addCategory(SearchCategory.SRCH_CAT_OBSTRUCTIONS, 32, 0);
        addCategory(SearchCategory.SRCH_CAT_NAVAIDS, 33, 0);
        addCategory(SearchCategory.SRCH_CAT_ANCHORAGES, 34, 0);
        addCategory(SearchCategory.SRCH_CAT_RESTRICTED_AREAS, 35, 0);
    }

    /**
     * The filter for a category, or for one of its subcategories (null, or the category's ALL
     * subcategory, stands for the whole category): a new map, keyed by Integer.toString(type),
     * that is empty when the table has no entry.
     */
    public static HashMap<String, TypeSubtypePair> getFilterForSearchType(SearchCategory category,
            SubCategory subCategory) {
        boolean wholeCategory = subCategory == null || ALL_SUBCATEGORIES.contains(subCategory);
        HashMap<String, TypeSubtypePair> filter = new HashMap<String, TypeSubtypePair>();
        for (Entry entry : TABLE) {
            if (entry.category == category && (wholeCategory || entry.subCategory == subCategory)) {
                String key = Integer.toString(entry.type);
                TypeSubtypePair pair = filter.get(key);
                int mask = (pair != null ? pair.getSubtype() : 0) | (1 << entry.subtype);
                filter.put(key, new TypeSubtypePair(entry.type, mask));
            }
        }
        return filter;
    }

    /** The types a base map holds (cities, geographic points); the last one is its POI type. */
    public static int[] getMdbTypeFilterArrayBaseMap() {
        return BASE_MAP_TYPES.clone();
    }

    /** Adds the subcategories of a category as subtypes 0, 1, 2... of a type. */
    private static void addSubtypes(SearchCategory category, int type, SubCategory... subCategories) {
        for (int i = 0; i < subCategories.length; i++) {
            add(category, subCategories[i], type, i);
        }
    }

    /** Adds subtypes of a type to a category that has no subcategories. */
    private static void addCategory(SearchCategory category, int type, int... subtypes) {
        for (int subtype : subtypes) {
            add(category, null, type, subtype);
        }
    }

    private static void add(SearchCategory category, SubCategory subCategory, int type, int subtype) {
        TABLE.add(new Entry(category, subCategory, type, subtype));
    }

    private static final class Entry {
        final SearchCategory category;
        final SubCategory subCategory;
        final int type;
        final int subtype;

        Entry(SearchCategory category, SubCategory subCategory, int type, int subtype) {
            this.category = category;
            this.subCategory = subCategory;
            this.type = type;
            this.subtype = subtype;
        }
    }
}
