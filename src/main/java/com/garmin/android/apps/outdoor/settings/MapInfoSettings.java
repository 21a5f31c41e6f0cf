package com.garmin.android.apps.outdoor.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MapInfoSettings extends SettingsManager {
  
  /**
   * This holds one setting per map name, each defaulting to enabled, and lookups scan it by key in
   * insertion order.
   */
  public static List<BooleanSetting> mDisabledMaps = new ArrayList<BooleanSetting>();
  
  /**
   * Adds a map setting, enabled by default, for each of the given map names.
   * 
   * @param
   *         mapName the map names
   * @return
   *         always true
   */
  public static boolean addInitialMaps(List<String> mapName) {
    BooleanSetting newBoolSetting;
    if(mapName.size() > 0) {
      for(int i = 0; i < mapName.size(); i++) {
        // Calling this again with the same names adds duplicates. isMapEnabled reads the first
        // match, while enableDisableMap sets every match.
        newBoolSetting = new BooleanSetting(SettingType.PROFILE, mapName.get(i), true);
        mDisabledMaps.add(newBoolSetting);
      }
      
    }
    
    return true;
  }
  
  /**
   * This method checks the current status of a map in the list of maps.
   * 
   * @param
   *         mapName
   * @return
   *         isMapVisible:true or isMapVisible:false
   */
  public static boolean isMapEnabled(Context ctx, String mapName) {
    // A name with no setting reports false, not the enabled default.
    boolean isMapVisible = false;
    for(int i = 0; i < mDisabledMaps.size(); i++) {
      if(mDisabledMaps.get(i).mKey.equals(mapName)) {
        isMapVisible = mDisabledMaps.get(i).get(ctx);
        break;
      }
    }
    
    return isMapVisible;
  }
  
  /**
   * This method will enable or disable the actual map setting variable for a map.
   * 
   * @param
   *         mapName
   * @param
   *         enableValue
   */
  public static void enableDisableMap(Context ctx, String mapName, boolean enableValue) {
    for(int i = 0; i < mDisabledMaps.size(); i++){
      if(mDisabledMaps.get(i).mKey.equals(mapName)) {
        mDisabledMaps.get(i).set(ctx, enableValue);
      }
    }
  }
}
