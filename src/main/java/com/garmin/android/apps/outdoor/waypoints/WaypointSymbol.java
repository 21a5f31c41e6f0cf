/*
 * Turns a waypoint symbol's bitmap handle into the Android drawable resource id used to draw that
 * symbol. The static block fills one static lookup table once, when the class is initialized, and
 * afterwards only getImageResource reads it. Callers pass a BitmapHandleType and always get back
 * an int resource id. That id is the drawable listed for the handle, or the blue flag drawable if
 * the handle has no entry. No instance is needed and calls need no set order, because class
 * initialization finishes before the first lookup runs.
 */
package com.garmin.android.apps.outdoor.waypoints;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.BmpSymbol.BitmapHandleType;

import java.util.HashMap;

/**
 * Provides a mapping from bitmap handle to image resource id for all Waypoint Symbols.
 */
public class WaypointSymbol {

  /**
   * Key-to-drawable table shared by every caller. Its only writer is the static block below, so
   * its contents are fixed once the class is loaded. Values are stored boxed as Integer and
   * unboxed on return. Several keys may share one drawable, but each key holds exactly one value.
   */
  private static HashMap<BitmapHandleType, Integer> mIconMap = new HashMap<BitmapHandleType, Integer>();

  static {
    // Registration order has no effect on lookups. What matters is that every handle meant to have
    // its own icon appears here, since any handle left out falls back to the blue flag. Drawable
    // names need not match key names: for example, the camp key maps to the tent drawable.
    mIconMap.put(BitmapHandleType.BMP_SYM_AIRPORT, R.drawable.d_wpt_airport);
    mIconMap.put(BitmapHandleType.BMP_SYM_AMUSE_PK, R.drawable.d_wpt_amusement_park);
    mIconMap.put(BitmapHandleType.BMP_SYM_ANCHOR, R.drawable.d_wpt_anchor);
    mIconMap.put(BitmapHandleType.BMP_SYM_TRACKS, R.drawable.d_wpt_animal_tracks);
    mIconMap.put(BitmapHandleType.BMP_SYM_ATV, R.drawable.d_wpt_atv);
    mIconMap.put(BitmapHandleType.BMP_SYM_BALL, R.drawable.d_wpt_ball);
    // The bar key and the mug key two lines below resolve to the same mug drawable, so both
    // symbols render identically.
    mIconMap.put(BitmapHandleType.BMP_SYM_BAR, R.drawable.d_wpt_mug);
    mIconMap.put(BitmapHandleType.BMP_SYM_DOLLAR, R.drawable.d_wpt_dollar);
    mIconMap.put(BitmapHandleType.BMP_SYM_MUG, R.drawable.d_wpt_mug);
    mIconMap.put(BitmapHandleType.BMP_SYM_BEACH, R.drawable.d_wpt_beach);
    mIconMap.put(BitmapHandleType.BMP_SYM_BELL, R.drawable.d_wpt_bell);
    mIconMap.put(BitmapHandleType.BMP_SYM_DEER, R.drawable.d_wpt_deer);
    mIconMap.put(BitmapHandleType.BMP_SYM_BEACON, R.drawable.d_wpt_beacon);
    mIconMap.put(BitmapHandleType.BMP_SYM_BIKE_SIGN, R.drawable.d_wpt_bike);
    mIconMap.put(BitmapHandleType.BMP_SYM_BLIND, R.drawable.d_wpt_blind);
    mIconMap.put(BitmapHandleType.BMP_SYM_BLUE_BLOCK, R.drawable.d_wpt_blue_block);
    mIconMap.put(BitmapHandleType.BMP_SYM_GREEN_BLOCK, R.drawable.d_wpt_green_block);
    mIconMap.put(BitmapHandleType.BMP_SYM_RED_BLOCK, R.drawable.d_wpt_red_block);
    mIconMap.put(BitmapHandleType.BMP_SYM_BLOOD_TRAIL, R.drawable.d_wpt_blood_trail);
    mIconMap.put(BitmapHandleType.BMP_SYM_BOAT_RAMP, R.drawable.d_wpt_boat_ramp);
    mIconMap.put(BitmapHandleType.BMP_SYM_BOWLING, R.drawable.d_wpt_bowling);
    mIconMap.put(BitmapHandleType.BMP_SYM_BRIDGE, R.drawable.d_wpt_bridge);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUILDING, R.drawable.d_wpt_building);
    mIconMap.put(BitmapHandleType.BMP_SYM_CAMP, R.drawable.d_wpt_tent);
    mIconMap.put(BitmapHandleType.BMP_SYM_CAR, R.drawable.d_wpt_car);
    mIconMap.put(BitmapHandleType.BMP_SYM_CAR_RENTAL, R.drawable.d_wpt_car_rental);
    mIconMap.put(BitmapHandleType.BMP_SYM_CAR_REPAIR, R.drawable.d_wpt_car_repair);
    // Cemetery is shown with the grave drawable; the drawable chosen here is what gets displayed,
    // whatever the key is called.
    mIconMap.put(BitmapHandleType.BMP_SYM_CEMETERY, R.drawable.d_wpt_grave);
    mIconMap.put(BitmapHandleType.BMP_SYM_CHURCH, R.drawable.d_wpt_church);
    mIconMap.put(BitmapHandleType.BMP_SYM_LRG_CTY, R.drawable.d_wpt_city_large);
    mIconMap.put(BitmapHandleType.BMP_SYM_MED_CTY, R.drawable.d_wpt_city_med);
    mIconMap.put(BitmapHandleType.BMP_SYM_SML_CTY, R.drawable.d_wpt_city_small);
    mIconMap.put(BitmapHandleType.BMP_SYM_CONTROLLED_AREA, R.drawable.d_wpt_controlled_area);
    // The gas-plus key is put again further down with the same drawable. HashMap.put replaces any
    // earlier value for a key, so the last put is the one lookups see; here both puts agree.
    mIconMap.put(BitmapHandleType.BMP_SYM_GAS_PLUS_TWN, R.drawable.d_wpt_gas_plus);
    mIconMap.put(BitmapHandleType.BMP_SYM_COVER, R.drawable.d_wpt_cover);
    mIconMap.put(BitmapHandleType.BMP_SYM_COVEY, R.drawable.d_wpt_covey);
    mIconMap.put(BitmapHandleType.BMP_SYM_CROSSING, R.drawable.d_wpt_crossng);
    mIconMap.put(BitmapHandleType.BMP_SYM_DAM, R.drawable.d_wpt_dam);
    mIconMap.put(BitmapHandleType.BMP_SYM_DANGER, R.drawable.d_wpt_danger);
    mIconMap.put(BitmapHandleType.BMP_SYM_STORE, R.drawable.d_wpt_store);
    mIconMap.put(BitmapHandleType.BMP_SYM_DIVE1, R.drawable.d_wpt_diver_down_1);
    mIconMap.put(BitmapHandleType.BMP_SYM_DIVE2, R.drawable.d_wpt_diver_down_2);
    mIconMap.put(BitmapHandleType.BMP_SYM_DRINKING_WTR, R.drawable.d_wpt_drinking_water);
    mIconMap.put(BitmapHandleType.BMP_SYM_FASTFOOD, R.drawable.d_wpt_fast_food);
    mIconMap.put(BitmapHandleType.BMP_SYM_FISH, R.drawable.d_wpt_fish);
    mIconMap.put(BitmapHandleType.BMP_SYM_FHS_FACILITY, R.drawable.d_wpt_fishing_hotspot);
    mIconMap.put(BitmapHandleType.BMP_SYM_FITNESS, R.drawable.d_wpt_fitness);
    // This entry is also the fallback for unmapped handles in getImageResource, so every unlisted
    // symbol shares this drawable.
    mIconMap.put(BitmapHandleType.BMP_SYM_BLUE_FLAG, R.drawable.d_wpt_blue_flag);
    mIconMap.put(BitmapHandleType.BMP_SYM_GREEN_FLAG, R.drawable.d_wpt_green_flag);
    mIconMap.put(BitmapHandleType.BMP_SYM_RED_FLAG, R.drawable.d_wpt_red_flag);
    mIconMap.put(BitmapHandleType.BMP_SYM_CIVIL_FLAG, R.drawable.d_wpt_civil);
    mIconMap.put(BitmapHandleType.BMP_SYM_FOOD_SOURCE, R.drawable.d_wpt_food_source);
    mIconMap.put(BitmapHandleType.BMP_SYM_FOREST, R.drawable.d_wpt_trees);
    mIconMap.put(BitmapHandleType.BMP_SYM_FURBEARER, R.drawable.d_wpt_furbearer);
    mIconMap.put(BitmapHandleType.BMP_SYM_FUEL, R.drawable.d_wpt_gas_station);
    // Second registration of the gas-plus key. It overwrites the value from the first put with an
    // identical one, so the table still holds a single entry for that key.
    mIconMap.put(BitmapHandleType.BMP_SYM_GAS_PLUS_TWN, R.drawable.d_wpt_gas_plus);
    mIconMap.put(BitmapHandleType.BMP_SYM_GEOCACHE, R.drawable.d_wpt_geocache);
    mIconMap.put(BitmapHandleType.BMP_SYM_GEOCACHE_FND, R.drawable.d_wpt_geocache_find);
    mIconMap.put(BitmapHandleType.BMP_SYM_GLIDER, R.drawable.d_wpt_glider);
    mIconMap.put(BitmapHandleType.BMP_SYM_GOLF, R.drawable.d_wpt_golf);
    mIconMap.put(BitmapHandleType.BMP_SYM_HORN, R.drawable.d_wpt_horn);
    mIconMap.put(BitmapHandleType.BMP_SYM_ICESKATE, R.drawable.d_wpt_skate);
    mIconMap.put(BitmapHandleType.BMP_SYM_INFO, R.drawable.d_wpt_info);
    mIconMap.put(BitmapHandleType.BMP_SYM_FACES, R.drawable.d_wpt_faces);
    mIconMap.put(BitmapHandleType.BMP_SYM_LODGING, R.drawable.d_wpt_lodging);
    mIconMap.put(BitmapHandleType.BMP_SYM_LODGE, R.drawable.d_wpt_lodge);
    mIconMap.put(BitmapHandleType.BMP_SYM_MOB, R.drawable.d_wpt_mob);
    mIconMap.put(BitmapHandleType.BMP_SYM_1ST_AID, R.drawable.d_wpt_1st_aid);
    mIconMap.put(BitmapHandleType.BMP_SYM_MINE, R.drawable.d_wpt_mines);
    mIconMap.put(BitmapHandleType.BMP_SYM_MOVIE, R.drawable.d_wpt_movie);
    mIconMap.put(BitmapHandleType.BMP_SYM_MUSEUM, R.drawable.d_wpt_museum);
    // Each buoy colour gets its own drawable, and two-colour buoys are ordered pairs. Green-red
    // and red-green are separate keys with separate drawables, as are green-white and white-green.
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_AMBER, R.drawable.d_wpt_buoy_amber);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_BLACK, R.drawable.d_wpt_buoy_black);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_BLUE, R.drawable.d_wpt_buoy_blue);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_GREEN, R.drawable.d_wpt_buoy_green);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_ORANGE, R.drawable.d_wpt_buoy_orange);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_RED, R.drawable.d_wpt_buoy_red);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_VIOLET, R.drawable.d_wpt_buoy_violet);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_WHITE, R.drawable.d_wpt_buoy_white);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_GREEN_RED, R.drawable.d_wpt_buoy_green_red);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_GREEN_WHITE, R.drawable.d_wpt_buoy_green_white);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_RED_GREEN, R.drawable.d_wpt_buoy_red_green);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_RED_WHITE, R.drawable.d_wpt_buoy_red_white);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_WHITE_GREEN, R.drawable.d_wpt_buoy_white_green);
    mIconMap.put(BitmapHandleType.BMP_SYM_BUOY_WHITE_RED, R.drawable.d_wpt_buoy_white_red);
    mIconMap.put(BitmapHandleType.BMP_SYM_OIL_FIELD, R.drawable.d_wpt_oil_field);
    mIconMap.put(BitmapHandleType.BMP_SYM_PARACHUTE, R.drawable.d_wpt_parachute);
    mIconMap.put(BitmapHandleType.BMP_SYM_PARK, R.drawable.d_wpt_park);
    mIconMap.put(BitmapHandleType.BMP_SYM_PARKING, R.drawable.d_wpt_parking);
    mIconMap.put(BitmapHandleType.BMP_SYM_PHARMACY, R.drawable.d_wpt_pharmacy);
    mIconMap.put(BitmapHandleType.BMP_SYM_PICNIC, R.drawable.d_wpt_picnic);
    mIconMap.put(BitmapHandleType.BMP_SYM_BLUE_PIN, R.drawable.d_wpt_blue_pin);
    mIconMap.put(BitmapHandleType.BMP_SYM_GREEN_PIN, R.drawable.d_wpt_green_pin);
    mIconMap.put(BitmapHandleType.BMP_SYM_RED_PIN, R.drawable.d_wpt_red_pin);
    mIconMap.put(BitmapHandleType.BMP_SYM_PIZZA, R.drawable.d_wpt_pizza_italian);
    mIconMap.put(BitmapHandleType.BMP_SYM_POLICE, R.drawable.d_wpt_badge);
    mIconMap.put(BitmapHandleType.BMP_SYM_POST_OFC, R.drawable.d_wpt_mail);
    mIconMap.put(BitmapHandleType.BMP_SYM_RBCN, R.drawable.d_wpt_radio_beacon);
    mIconMap.put(BitmapHandleType.BMP_SYM_HOUSE, R.drawable.d_wpt_home);
    mIconMap.put(BitmapHandleType.BMP_SYM_KNIFE, R.drawable.d_wpt_food);
    mIconMap.put(BitmapHandleType.BMP_SYM_RESTRICTED, R.drawable.d_wpt_restrct);
    mIconMap.put(BitmapHandleType.BMP_SYM_RESTROOMS, R.drawable.d_wpt_restrooms);
    mIconMap.put(BitmapHandleType.BMP_SYM_RV_PARK, R.drawable.d_wpt_rvpark);
    mIconMap.put(BitmapHandleType.BMP_SYM_WEIGH_STTN, R.drawable.d_wpt_scales);
    mIconMap.put(BitmapHandleType.BMP_SYM_SCENIC, R.drawable.d_wpt_scenic);
    mIconMap.put(BitmapHandleType.BMP_SYM_SCHOOL, R.drawable.d_wpt_school);
    mIconMap.put(BitmapHandleType.BMP_SYM_WRECK, R.drawable.d_wpt_wreck);
    mIconMap.put(BitmapHandleType.BMP_SYM_SHPNG_CART, R.drawable.d_wpt_shopping);
    mIconMap.put(BitmapHandleType.BMP_SYM_SHORT_TOWER, R.drawable.d_wpt_small_tower);
    mIconMap.put(BitmapHandleType.BMP_SYM_SHOWERS, R.drawable.d_wpt_shower);
    // The snow ski key maps to the snow skiing drawable, while the plain skiing key on the next
    // line maps to water skiing. Keep the two distinct when editing.
    mIconMap.put(BitmapHandleType.BMP_SYM_SNOWSKI, R.drawable.d_wpt_snow_skiing);
    mIconMap.put(BitmapHandleType.BMP_SYM_SKIING, R.drawable.d_wpt_water_skiing);
    mIconMap.put(BitmapHandleType.BMP_SYM_SKULL, R.drawable.d_wpt_skull);
    mIconMap.put(BitmapHandleType.BMP_SYM_SMALL_GAME, R.drawable.d_wpt_small_game);
    mIconMap.put(BitmapHandleType.BMP_SYM_STADIUM, R.drawable.d_wpt_stadium);
    mIconMap.put(BitmapHandleType.BMP_SYM_SUMMIT, R.drawable.d_wpt_peak);
    mIconMap.put(BitmapHandleType.BMP_SYM_SWIMMING, R.drawable.d_wpt_swimming);
    mIconMap.put(BitmapHandleType.BMP_SYM_TALL_TOWER, R.drawable.d_wpt_tall_tower);
    mIconMap.put(BitmapHandleType.BMP_SYM_PHONE, R.drawable.d_wpt_phone);
    mIconMap.put(BitmapHandleType.BMP_SYM_TOLL_BOOTH, R.drawable.d_wpt_toll_booth);
    mIconMap.put(BitmapHandleType.BMP_SYM_TRAIL_HEAD, R.drawable.d_wpt_trail_ahead);
    mIconMap.put(BitmapHandleType.BMP_SYM_TREE_STAND, R.drawable.d_wpt_tree_stand);
    mIconMap.put(BitmapHandleType.BMP_SYM_TREED_QUARRY, R.drawable.d_wpt_treed_quarry);
    // The truck key takes the hunt truck drawable, and the truck stop key below takes the plain
    // truck drawable. Keep the two distinct when editing.
    mIconMap.put(BitmapHandleType.BMP_SYM_TRUCK, R.drawable.d_wpt_hunt_truck);
    mIconMap.put(BitmapHandleType.BMP_SYM_TRUCK_STOP, R.drawable.d_wpt_truck);
    mIconMap.put(BitmapHandleType.BMP_SYM_TUNNEL, R.drawable.d_wpt_tunnel);
    mIconMap.put(BitmapHandleType.BMP_SYM_ULTRALIGHT, R.drawable.d_wpt_ultra_light_fly);
    mIconMap.put(BitmapHandleType.BMP_SYM_UPLAND_GAME, R.drawable.d_wpt_upland_game);
    mIconMap.put(BitmapHandleType.BMP_SYM_WATER_SOURCE, R.drawable.d_wpt_water_source);
    mIconMap.put(BitmapHandleType.BMP_SYM_WATERFOWL, R.drawable.d_wpt_waterfowl);
    mIconMap.put(BitmapHandleType.BMP_SYM_WBUOY, R.drawable.d_wpt_whitebuoy);
    mIconMap.put(BitmapHandleType.BMP_SYM_WRECKER, R.drawable.d_wpt_wrecker);
    mIconMap.put(BitmapHandleType.BMP_SYM_ZOO, R.drawable.d_wpt_zoo);
  }

  /**
   * Returns an image resource ID for the given bitmap handle type
   * 
   * If the param is not implemented, a generic waypoint image resource ID will
   * be returned.
   * 
   * @param type
   * @return image resource ID
   */
  public static int getImageResource(BitmapHandleType type) {
    // Membership is checked first so that an unlisted handle is routed to the fallback and get
    // never returns null here. This also covers a null argument: HashMap accepts a null key but
    // never finds one, because no null key is put.
    if (mIconMap.containsKey(type)) {
      // The stored Integer is unboxed into the int result; for example, BMP_SYM_CAMP yields
      // R.drawable.d_wpt_tent and BMP_SYM_BAR yields R.drawable.d_wpt_mug.
      return mIconMap.get(type);
    } else {
      // Any handle without its own entry gets the blue flag drawable, so a type absent from the
      // static block returns R.drawable.d_wpt_blue_flag. This relies on the blue flag key being
      // registered above; without it, get would return null and unboxing that to int would throw
      // NullPointerException.
      return mIconMap.get(BitmapHandleType.BMP_SYM_BLUE_FLAG);
    }
  }

}
