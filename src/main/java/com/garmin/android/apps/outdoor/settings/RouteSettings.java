/*
 * Declares the route preferences kept in the profile scope and gives typed access to them. Plain
 * flags and numbers use single settings. Per-activity settings store one slot for each
 * RouteActivity and read or write the slot at that activity's ordinal. Defaults for calculation
 * method and avoidances come from AbstractListDefaults callbacks that switch on the activity at
 * the requested index. Reading avoidances first runs a one-time rewrite of the stored values,
 * guarded and then closed by RouteSettingVersion.
 */
package com.garmin.android.apps.outdoor.settings;

import android.content.Context;

public class RouteSettings extends SettingsManager {
  /**
   * Version marker that ActivityIntSetting.getForActivity reads and raises; while it is below 1,
   * the next avoidance read rewrites the stored avoidances to their defaults.
   */
  public static final SettingsManager.IntSetting RouteSettingVersion = new SettingsManager.IntSetting(SettingsManager.SettingType.PROFILE, "RouteSettingVersion", Integer.valueOf(0));
  public static final SettingsManager.BooleanSetting LockOnSetting = new SettingsManager.BooleanSetting(SettingsManager.SettingType.PROFILE, "lock_on", Boolean.valueOf(false));
  public static final SettingsManager.BooleanSetting ActivityPromptedSetting = new SettingsManager.BooleanSetting(SettingsManager.SettingType.PROFILE, "activity_prompted", Boolean.valueOf(false));
  /**
   * Per-activity flag with one boolean per RouteActivity ordinal, each defaulting to false.
   */
  public static final RouteSettings.ActivityBooleanSetting CalcMethodPromptedSetting = new RouteSettings.ActivityBooleanSetting("calc_method_prompted", false);
  public static final SettingsManager.BooleanSetting CalcMethodBasedOnActivitySetting = new SettingsManager.BooleanSetting(SettingsManager.SettingType.PROFILE, "calc_methd_based_on_activity", Boolean.valueOf(false));
  /**
   * Holds a RouteCalcMethod as its ordinal int rather than as an enum, so the FASTEST default is
   * stored as 0, and turning it back into an enum takes RouteCalcMethod.values()[n].
   */
  public static final SettingsManager.IntSetting ActivityPromptedCalcMethodSetting = new SettingsManager.IntSetting(SettingsManager.SettingType.PROFILE, "ActivityPromptedCalcMethodSetting", Integer.valueOf(RouteCalcMethod.RTE_CALC_MTHD_FASTEST.ordinal()));
  public static final SettingsManager.IntSetting NamedTrailIdSetting = new SettingsManager.IntSetting(SettingsManager.SettingType.PROFILE, "NamedTrailIdSetting", Integer.valueOf(0));

  public static enum RouteActivity {
    RTE_ACTIVITY_DIRECT,
    RTE_ACTIVITY_AUTOMOBILE,
    RTE_ACTIVITY_MOTORCYCLE,
    RTE_ACTIVITY_CYCLING,
    RTE_ACTIVITY_TOUR_CYCLING,
    RTE_ACTIVITY_MOUNTAIN_BIKING,
    RTE_ACTIVITY_PEDESTRIAN_WALKING,
    RTE_ACTIVITY_HIKING,
    RTE_ACTIVITY_MOUNTAINEERING,
    RTE_ACTIVITY_ATV_OFF_ROAD;

    public static final EnumSetting<com.garmin.android.apps.outdoor.settings.RouteSettings.RouteActivity> Setting = new EnumSetting<RouteSettings.RouteActivity>(SettingsManager.SettingType.PROFILE, "route_activity", RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT);
  }

  public static enum RouteMusicOptions {
    RTE_DO_NOTHING,
    RTE_PAUSE_MUSIC,
    RTE_LOWER_VOLUME;

    public static final EnumSetting<com.garmin.android.apps.outdoor.settings.RouteSettings.RouteMusicOptions> Setting = new EnumSetting<RouteSettings.RouteMusicOptions>(SettingsManager.SettingType.PROFILE, "route_navigation_pause_music", RouteSettings.RouteMusicOptions.RTE_DO_NOTHING);

  }

  public static enum RouteDirectTransition {
    RTE_TRANSITION_AUTO,
    RTE_TRANSITION_MANUAL,
    RTE_TRANSITION_DISTANCE;

    public static final EnumSetting<com.garmin.android.apps.outdoor.settings.RouteSettings.RouteDirectTransition> Setting = new EnumSetting<RouteSettings.RouteDirectTransition>(SettingsManager.SettingType.PROFILE, "route_direct_transition", RouteSettings.RouteDirectTransition.RTE_TRANSITION_AUTO);
  }

  public static enum RouteRecalcMode {
    RTE_RECALC_PROMPTED,
    RTE_RECALC_AUTO,
    RTE_RECALC_OFF;

    /**
     * Per-activity list whose default is RTE_RECALC_AUTO for every activity, unlike
     * RouteCalcMethod, whose defaults differ by activity.
     */
    public static final ActivityEnumSetting<RouteSettings.RouteRecalcMode> Setting = new ActivityEnumSetting<RouteSettings.RouteRecalcMode>(RTE_RECALC_AUTO);
  }

  /**
   * Each nonzero constant is a distinct power of two, so avoidances combine with bitwise OR into
   * one int; for example U_TURN|TOLLROADS = 1|4 = 5, and DEFAULTS is 0 with no bit set.
   */
  public static enum AvoidanceFieldType {
    AVOID_FIELD_DEFAULTS(0),
    AVOID_FIELD_U_TURN(1),
    AVOID_FIELD_HIGHWAYS(2),
    AVOID_FIELD_TOLLROADS(4),
    AVOID_FIELD_MAJOR_HIGHWAYS(8),
    AVOID_FIELD_TRAFFIC(16),
    AVOID_FIELD_FERRIES(32),
    AVOID_FIELD_CARPOOL_LANES(64),
    AVOID_FIELD_UNPAVED_ROADS(128),
    AVOID_FIELD_CLIMBING(256),
    AVOID_FIELD_NARROW_PATHS(512),
    AVOID_FIELD_ENVIRONMENTAL_ZONE(1024);

    private static final SettingsManager.AbstractListDefaults<Integer> defaults = new SettingsManager.AbstractListDefaults<Integer>() {
      @Override
      Integer getDefaultAtIndex(int index) {
        // index is a RouteActivity ordinal, and RouteActivity has 10 constants, so a value outside
        // 0..9 throws ArrayIndexOutOfBoundsException here.
        RouteSettings.RouteActivity activity = RouteSettings.RouteActivity.values()[index];
        Integer avoidances;
        switch(activity) {
          case RTE_ACTIVITY_ATV_OFF_ROAD:
            // ATV off-road gives 1|512|2|8 = 523.
            avoidances = AvoidanceFieldType.AVOID_FIELD_U_TURN.value
                | AvoidanceFieldType.AVOID_FIELD_NARROW_PATHS.value
                | AvoidanceFieldType.AVOID_FIELD_HIGHWAYS.value
                | AvoidanceFieldType.AVOID_FIELD_MAJOR_HIGHWAYS.value;
            break;
          case RTE_ACTIVITY_HIKING:
          case RTE_ACTIVITY_MOUNTAINEERING:
          case RTE_ACTIVITY_MOUNTAIN_BIKING:
            // Hiking, mountaineering and mountain biking give 2|8 = 10, avoiding only the two
            // highway kinds.
            avoidances = AvoidanceFieldType.AVOID_FIELD_HIGHWAYS.value
                | AvoidanceFieldType.AVOID_FIELD_MAJOR_HIGHWAYS.value;
            break;
          case RTE_ACTIVITY_PEDESTRIAN_WALKING:
            avoidances = AvoidanceFieldType.AVOID_FIELD_HIGHWAYS.value;
            break;
          case RTE_ACTIVITY_AUTOMOBILE:
            // Automobile gives 1|128|512 = 641, so highways and toll roads stay allowed.
            avoidances = AvoidanceFieldType.AVOID_FIELD_U_TURN.value
                | AvoidanceFieldType.AVOID_FIELD_UNPAVED_ROADS.value
                | AvoidanceFieldType.AVOID_FIELD_NARROW_PATHS.value;
            break;
          case RTE_ACTIVITY_CYCLING:
            avoidances = AvoidanceFieldType.AVOID_FIELD_UNPAVED_ROADS.value
                | AvoidanceFieldType.AVOID_FIELD_NARROW_PATHS.value
                | AvoidanceFieldType.AVOID_FIELD_HIGHWAYS.value
                | AvoidanceFieldType.AVOID_FIELD_MAJOR_HIGHWAYS.value;
            break;
          case RTE_ACTIVITY_MOTORCYCLE:
            // Motorcycle sets the most bits of any case: 1|128|512|2|8 = 651.
            avoidances = AvoidanceFieldType.AVOID_FIELD_U_TURN.value
                | AvoidanceFieldType.AVOID_FIELD_UNPAVED_ROADS.value
                | AvoidanceFieldType.AVOID_FIELD_NARROW_PATHS.value
                | AvoidanceFieldType.AVOID_FIELD_HIGHWAYS.value
                | AvoidanceFieldType.AVOID_FIELD_MAJOR_HIGHWAYS.value;
            break;
          case RTE_ACTIVITY_TOUR_CYCLING:
            avoidances = AvoidanceFieldType.AVOID_FIELD_NARROW_PATHS.value
                | AvoidanceFieldType.AVOID_FIELD_HIGHWAYS.value
                | AvoidanceFieldType.AVOID_FIELD_MAJOR_HIGHWAYS.value;
            break;
          default:
            // Only RTE_ACTIVITY_DIRECT reaches this branch, so it avoids nothing (0).
            avoidances = AvoidanceFieldType.AVOID_FIELD_DEFAULTS.value;
            break;
        }

        return avoidances;
      }
    };
    /**
     * Stores one avoidance bitmask per activity under the key AvoidanceField; that key is what
     * triggers the rewrite in ActivityIntSetting.getForActivity.
     */
    public static final RouteSettings.ActivityIntSetting Setting = new RouteSettings.ActivityIntSetting("AvoidanceField", defaults);
    int value;

    private AvoidanceFieldType(int value) {
      this.value = value;
    }
  }

  public static enum RouteCalcMethod {
    RTE_CALC_MTHD_FASTEST,
    RTE_CALC_MTHD_SHORTEST,
    RTE_CALC_MTHD_LESS_FUEL,
    RTE_CALC_MTHD_UNKNOWN,
    RTE_CALC_MTHD_OFF_ROAD,
    RTE_CALC_MTHD_NOT_CALCULATED,
    RTE_CALC_MTHD_MIN_ASCENT;

    private static final SettingsManager.AbstractListDefaults<RouteSettings.RouteCalcMethod> defaults = new SettingsManager.AbstractListDefaults<RouteSettings.RouteCalcMethod>() {
      @Override
      RouteSettings.RouteCalcMethod getDefaultAtIndex(int index) {
        RouteSettings.RouteActivity activity = RouteSettings.RouteActivity.values()[index];
        RouteSettings.RouteCalcMethod method;
        switch(activity) {
          case RTE_ACTIVITY_ATV_OFF_ROAD:
          case RTE_ACTIVITY_HIKING:
          case RTE_ACTIVITY_MOUNTAINEERING:
          case RTE_ACTIVITY_MOUNTAIN_BIKING:
          case RTE_ACTIVITY_PEDESTRIAN_WALKING:
            // Walking, hiking, mountaineering, mountain biking and ATV default to the shortest
            // route; DIRECT and the road and cycling activities fall through to FASTEST.
            method = RouteSettings.RouteCalcMethod.RTE_CALC_MTHD_SHORTEST;
            break;
          default:
            method = RouteSettings.RouteCalcMethod.RTE_CALC_MTHD_FASTEST;
        }

        return method;
      }
    };
    public static final RouteSettings.ActivityEnumSetting<RouteSettings.RouteCalcMethod> Setting = new RouteSettings.ActivityEnumSetting<RouteSettings.RouteCalcMethod>(defaults);

  }

  /**
   * Adapts a boolean list setting to RouteActivity by using the activity's ordinal as the list
   * index, so reordering or inserting RouteActivity constants changes which stored slot each
   * activity maps to.
   */
  public static class ActivityBooleanSetting extends SettingsManager.BooleanListSetting {
    ActivityBooleanSetting(String key, boolean defValue)
    {
      super(SettingsManager.SettingType.PROFILE, key, Boolean.valueOf(defValue));

    }

    public boolean getForActivity(Context ctx, RouteSettings.RouteActivity activity) {
      return this.getAtIndex(ctx, activity.ordinal()).booleanValue();
    }

    public void setForActivity(Context ctx, RouteSettings.RouteActivity activity, boolean value) {
      this.setAtIndex(ctx, activity.ordinal(), value);
    }
  }

  public static class ActivityIntSetting extends SettingsManager.IntListSetting {
    ActivityIntSetting(String key, SettingsManager.AbstractListDefaults<Integer> defaults) {
      super(SettingsManager.SettingType.PROFILE, key, defaults);

    }

    /**
     * A read of the AvoidanceField setting first checks RouteSettingVersion and, while it is below
     * 1, overwrites stored slots with defaults; other keys go straight to the stored slot.
     */
    public int getForActivity(Context ctx, RouteSettings.RouteActivity activity) {
      // One-time migration: rewrite stored avoidance defaults for settings older than version 1
      if("AvoidanceField".equals(this.mKey) && RouteSettings.RouteSettingVersion.get(ctx).intValue() < 1) {
        // Rewrites indices 0 through 8, every activity before ATV_OFF_ROAD, with their computed
        // defaults and replaces whatever was stored there; the ATV_OFF_ROAD slot keeps its stored
        // value.
        for(int i = 0; i < RouteSettings.RouteActivity.RTE_ACTIVITY_ATV_OFF_ROAD.ordinal(); ++i) {
          super.setAtIndex(ctx, i, this.mDefaults.getDefaultAtIndex(i));
        }

        // Raising the version to 1 makes the guard fail on later reads, so values changed after
        // this point are kept.
        RouteSettings.RouteSettingVersion.set(ctx, 1);
      }

      return this.getAtIndex(ctx, activity.ordinal()).intValue();
    }

    public void setForActivity(Context ctx, RouteSettings.RouteActivity activity, int value) {
      this.setAtIndex(ctx, activity.ordinal(), value);
    }
  }

  /**
   * Enum-valued per-activity list; the first constructor gives every activity one default, while
   * the second computes a default for each activity index.
   */
  public static class ActivityEnumSetting<T extends Enum<T>> extends SettingsManager.EnumListSetting<T> {
    ActivityEnumSetting(T defValue) {
      super(SettingsManager.SettingType.PROFILE, defValue);

    }

    ActivityEnumSetting(SettingsManager.AbstractListDefaults<T> defaults) {
      super(SettingsManager.SettingType.PROFILE, defaults);

    }

    public T getForActivity(Context ctx, RouteSettings.RouteActivity activity) {
      // The cast to T is unchecked at runtime because of type erasure.
      return (T) this.getAtIndex(ctx, activity.ordinal());
    }

    public void setForActivity(Context ctx, RouteSettings.RouteActivity activity, T value) {
      this.setAtIndex(ctx, activity.ordinal(), value);
    }
  }
}
