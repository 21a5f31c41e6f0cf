package com.garmin.android.apps.outdoor.settings;

import android.content.Context;

import com.garmin.android.apps.outdoor.R;

/** Settings related to the heading displays */
public class HeadingSettings extends SettingsManager {

  /** 
   *  Heading Display setting. The ordinals are used as the preference list values.
   */
  public enum HeadingDisplay {
    /**
     * The settings fragment turns list values back into these constants with values()[ordinal], so
     * reordering or inserting constants changes which choice a list value selects.
     */
    HEADING_DISPLAY_DIRECTIONAL_LETTERS,
    HEADING_DISPLAY_NUMERIC_DEGREES,
    HEADING_DISPLAY_MILS,
    ;

    public static final EnumSetting<HeadingDisplay> Setting = new EnumSetting<HeadingDisplay>(SettingType.PROFILE,
                                                                             "heading_display",
                                                                             HEADING_DISPLAY_DIRECTIONAL_LETTERS);
  }

  /** Heading north reference setting.*/
  public enum HeadingNorthRef {
    /**
     * The fragment compares list values with HEADING_NORTH_REF_USER.ordinal(), so this order must
     * stay in step with the list values.
     */
    HEADING_NORTH_REF_TRUE,
    HEADING_NORTH_REF_MAGNETIC,
    HEADING_NORTH_REF_GRID,
    HEADING_NORTH_REF_USER,
    ;

    public static final EnumSetting<HeadingNorthRef> Setting = new EnumSetting<HeadingNorthRef>(SettingType.PROFILE,
                                                                               "heading_north_ref",
                                                                               HEADING_NORTH_REF_TRUE);
  }

  /** User offset on the north reference in degrees*/
  public static final IntSetting HeadingNorthRefUserOffsetSetting = new IntSetting(SettingType.PROFILE,
                                                                               "heading_north_ref_user_offset",
                                                                               0);

  /** Go-to line display setting.*/
  public enum HeadingGoToLine {
    /**
     * List values select these constants by ordinal, so new constants belong at the end.
     */
    HEADING_GO_TO_LINE_LARGE,
    HEADING_GO_TO_LINE_SMALL,
    HEADING_GO_TO_LINE_CDI,
    ;

    public static final EnumSetting<HeadingGoToLine> Setting = new EnumSetting<HeadingGoToLine>(SettingType.PROFILE,
                                                                               "heading_go_to_line",
                                                                               HEADING_GO_TO_LINE_LARGE);
  }

  /** Compass auto-mode setting.*/
  public static final BooleanSetting HeadingCompassAutoModeSetting = new BooleanSetting(
                                                                               SettingType.PROFILE,
                                                                               "heading_compass_auto_mode",
                                                                               true);

  /** Compass zoom setting. */
  public static final IntSetting HeadingCompassZoomSetting = new IntSetting(SettingType.PROFILE,
                                                                               "heading_compass_zoom",
                                                                               0);

  /**
   * Convert an angular value in degrees to text in the current heading display
   * preference format.
   * 
   * @param ctx The app context.
   * @param value  The heading value, in degrees
   * 
   * @return The corresponding heading text.
   */
  public static String toHeadingString(Context ctx, float value) {
    HeadingDisplay headingDisplay = HeadingDisplay.Setting.get(ctx);

    String result;

    switch (headingDisplay) {
      // Java's float remainder keeps the sign of the input, and rounding happens after the wrap;
      // for example, 725 gives "5".
      case HEADING_DISPLAY_NUMERIC_DEGREES:    result = String.format("%.0f", value % 360.0f);                            break;
      // There are 6400 mils in a full circle, so one degree is about 17.78 mils; for example, 90
      // degrees gives "1600".
      case HEADING_DISPLAY_MILS:               result = String.format("%.0f", (value * (6400.0 / 360.0)) % 6400.0);       break;
      // Covers HEADING_DISPLAY_DIRECTIONAL_LETTERS and any other constant not listed above.
      default:                                 result = getCardinalDirection(ctx, value);                                 break;
     }

     return result;
  }

  /**
   * Return a string containing the cardinal direction corresponding to a
   * specified heading.
   *
   * @param ctx The app context.
   * @param heading
   *          The heading.
   *
   * @return The cardinal direction.
   */
  private static String getCardinalDirection(Context ctx, float heading) {
    // There are eight 45-degree sectors, each centred on a compass point, with the lower bound
    // inclusive (22.5 gives NE). Input is not wrapped, so any value below 22.5, including
    // negatives, and any value of 337.5 or more, including 400, gives N.
    if (heading >= 337.5 || heading < 22.5) {
      return ctx.getString(R.string.direction_n);
    } else if (heading >= 22.5 && heading < 67.5) {
      return ctx.getString(R.string.direction_ne);
    } else if (heading >= 67.5 && heading < 112.5) {
      return ctx.getString(R.string.direction_e);
    } else if (heading >= 112.5 && heading < 157.5) {
      return ctx.getString(R.string.direction_se);
    } else if (heading >= 157.5 && heading < 202.5) {
      return ctx.getString(R.string.direction_s);
    } else if (heading >= 202.5 && heading < 247.5) {
      return ctx.getString(R.string.direction_sw);
    } else if (heading >= 247.5 && heading < 292.5) {
      return ctx.getString(R.string.direction_w);
    } else {
      return ctx.getString(R.string.direction_nw);
    }
  }

}
