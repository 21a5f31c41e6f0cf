/*
 * Base class for one trip-computer data cell. It holds the cell's type, layout and display mode,
 * keeps a weak link to the view that draws it, and turns raw readings into display text.
 * Subclasses implement init() to put the cell in its starting state, and it runs on setView,
 * enableUpdates and disableUpdates. Each format helper checks one sentinel (INV_FLOAT, INV_INT or
 * INV_LONG) for a missing reading and shows dashes; otherwise it converts the value through the
 * user's unit, heading or clock settings. Output reaches the screen only through the setData,
 * setSubData and image setters, which drop the call if the view is gone.
 */
package com.garmin.android.apps.outdoor.tripcomputer.panels;

import android.content.Context;
import android.location.Location;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.FormattedCoordinates;
import com.garmin.android.apps.outdoor.settings.HeadingSettings.HeadingDisplay;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings.UnitStyle;
import com.garmin.android.apps.outdoor.settings.UnitSettings.UnitValueStrings;
import com.garmin.android.apps.outdoor.tripcomputer.IPanelCellView;
import com.garmin.android.apps.outdoor.util.Convert;
import com.garmin.android.gal.objs.SemiCirclePosition;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class PanelCell {

	// Defines
	public static final int EMPTY_PANEL = 0;
	/**
	 * Each int id matches the id of the PanelType constant with the same name, so a raw int and
	 * PanelType.getValue() can be compared directly.
	 */
	public static final int ACCURACY_OF_GPS = 1;
	public static final int ALARM_TIMER = 2;
	public static final int AMBIENT_PRESSURE = 3;
	public static final int ASCENT_AVERAGE = 4;
	public static final int ASCENT_MAXIMUM = 5;
	public static final int ASCENT_TOTAL = 6;
	public static final int AUTOMOTIVE_TURN = 7;
	public static final int AVERAGE_LAP = 8;
	public static final int BAROMETER = 9;
	public static final int BATTERY_LEVEL = 10;
	public static final int BEARING = 11;
	public static final int CADENCE = 12;
	public static final int COMPASS_HEADING = 13;
	public static final int COURSE = 14;
	public static final int CURRENT_LAP = 15;
	public static final int DATE = 16;
	public static final int DEPTH = 17;
	public static final int DESCENT_AVERAGE = 18;
	public static final int DESCENT_MAXIMUM = 19;
	public static final int DESCENT_TOTAL = 20;
	public static final int DISTANCE_TO_DEST = 21;
	public static final int DISTANCE_TO_NEXT = 22;
	public static final int ELEVATION = 23;
	public static final int ELEVATION_MAXIMUM = 24;
	public static final int ELEVATION_MINIMUM = 25;
	public static final int ELEVATION_ABOVE_GROUND = 26;
	public static final int ETA_AT_DEST = 27;
	public static final int ETA_AT_NEXT = 28;
	public static final int GLIDE_RATIO = 29;
	public static final int GLIDE_RATIO_TO_DEST = 30;
	public static final int GPS_ELEVATION = 31;
	public static final int GPS_HEADING = 32;
	public static final int GPS_SIGNAL_STRENGTH = 33;
	public static final int GRADE = 34;
	public static final int HEADING = 35;
	public static final int HEART_RATE = 36;
	public static final int LAP_DISTANCE = 37;
	public static final int LAPS = 38;
	public static final int LAST_LAP = 39;
	public static final int LOCATION_LAT_LON = 40;
	public static final int LOCATION_SELECTED = 41;
	public static final int LOCATION_OF_DEST = 42;
	public static final int ODOMETER = 43;
	public static final int OFF_COURSE = 44;
	public static final int POINTER = 45;
	public static final int SPEED = 46;
	public static final int SPEED_MAXIMUM = 47;
	public static final int SPEED_MOVING_AVERAGE = 48;
	public static final int SPEED_OVERALL_AVERAGE = 49;
	public static final int SPEED_LIMIT = 50;
	public static final int STOPWATCH_TIMER = 51;
	public static final int SUNRISE = 52;
	public static final int SUNSET = 53;
	public static final int TEMPE = 54;
	public static final int TEMPE24MIN = 55;
	public static final int TEMPE24MAX = 56;
	public static final int TEMPERATURE_WATER = 57;
	public static final int TIME_OF_DAY = 58;
	public static final int TIME_TO_DEST = 59;
	public static final int TIME_TO_NEXT = 60;
	public static final int TO_COURSE = 61;
	public static final int TOTAL_LAP = 62;
	public static final int TRACK_DISTANCE = 63;
	public static final int TRIP_ODOMETER = 64;
	public static final int TRIP_TIME_MOVING = 65;
	public static final int TRIP_TIME_STOPPED = 66;
	public static final int TRIP_TIME_TOTAL = 67;
	public static final int TURN = 68;
	public static final int UV_INDEX = 69;
	public static final int VELOCITY_MADE_GOOD = 70;
	public static final int VERTICAL_DIST_TO_DEST = 71;
	public static final int VERTICAL_DIST_TO_NEXT = 72;
	public static final int VERTICAL_SPEED = 73;
	public static final int VERTICAL_SPEED_TO_DEST = 74;
	public static final int WAYPOINT_AT_DEST = 75;
	public static final int WAYPOINT_AT_NEXT = 76;

	/**
	 * Sentinels meaning "no reading". The format helpers test them with ==, so a source must pass
	 * exactly these values, not merely large ones, for dashes to appear.
	 */
	public static final float INV_FLOAT = 9.9E24f;
	public static final int INV_INT = Integer.MAX_VALUE;
	public static final long INV_LONG = Long.MAX_VALUE;
	
	/**
	 * Every constant carries the same numeric id as the int constant of the same name above.
	 */
	public static enum PanelType {
		
		EMPTY_PANEL(0),
		ACCURACY_OF_GPS(1),
		ALARM_TIMER(2),
		AMBIENT_PRESSURE(3),
		ASCENT_AVERAGE(4),
		ASCENT_MAXIMUM(5),
		ASCENT_TOTAL(6),
		AUTOMOTIVE_TURN(7),
		AVERAGE_LAP(8),
		BAROMETER(9),
		BATTERY_LEVEL(10),
		BEARING(11),
		CADENCE(12),
		COMPASS_HEADING(13),
		COURSE(14),
		CURRENT_LAP(15),
		DATE(16),
		DEPTH(17),
		DESCENT_AVERAGE(18),
		DESCENT_MAXIMUM(19),
		DESCENT_TOTAL(20),
		DISTANCE_TO_DEST(21),
		DISTANCE_TO_NEXT(22),
		ELEVATION(23),
		ELEVATION_MAXIMUM(24),
		ELEVATION_MINIMUM(25),
		ELEVATION_ABOVE_GROUND(26),
		ETA_AT_DEST(27),
		ETA_AT_NEXT(28),
		GLIDE_RATIO(29),
		GLIDE_RATIO_TO_DEST(30),
		GPS_ELEVATION(31),
		GPS_HEADING(32),
		GPS_SIGNAL_STRENGTH(33),
		GRADE(34),
		HEADING(35),
		HEART_RATE(36),
		LAP_DISTANCE(37),
		LAPS(38),
		LAST_LAP(39),
		LOCATION_LAT_LON(40),
		LOCATION_SELECTED(41),
		LOCATION_OF_DEST(42),
		ODOMETER(43),
		OFF_COURSE(44),
		POINTER(45),
		SPEED(46),
		SPEED_MAXIMUM(47),
		SPEED_MOVING_AVERAGE(48),
		SPEED_OVERALL_AVERAGE(49),
		SPEED_LIMIT(50),
		STOPWATCH_TIMER(51),
		SUNRISE(52),
		SUNSET(53),
		TEMPE(54),
		TEMPE24MIN(55),
		TEMPE24MAX(56),
		TEMPERATURE_WATER(57),
		TIME_OF_DAY(58),
		TIME_TO_DEST(59),
		TIME_TO_NEXT(60),
		TO_COURSE(61),
		TOTAL_LAP(62),
		TRACK_DISTANCE(63),
		TRIP_ODOMETER(64),
		TRIP_TIME_MOVING(65),
		TRIP_TIME_STOPPED(66),
		TRIP_TIME_TOTAL(67),
		TURN(68),
		UV_INDEX(69),
		VELOCITY_MADE_GOOD(70),
		VERTICAL_DIST_TO_DEST(71),
		VERTICAL_DIST_TO_NEXT(72),
		VERTICAL_SPEED(73),
		VERTICAL_SPEED_TO_DEST(74),
		WAYPOINT_AT_DEST(75),
		WAYPOINT_AT_NEXT(76);

		private final int id;
		private PanelType(final int id) {
			this.id = id;
		}
		/**
		 * Returns the fixed id given in the constant's declaration, not its ordinal, so the two
		 * stay equal only while the declared ids run in order.
		 */
		public int getValue() { return id; }
	}
	
	public static enum PanelCategory {
		
		ALL(0),
		TIME(1),
		SPEEDANDDISTANCE(2),
		NAVIGATION(3),
		TRIPDATA(4),
		ELEVATION(5),
		AVIATION(6),
		CURRENTSTATUS(7),
		HEADING(8),
		ONROADNAV(9),
		OTHER(10),
		NUVIDASHNAV(11),
		NUVIDASHNONNAV(12);
		
		private final int id;
		private PanelCategory(final int id) {
			this.id = id;
		}
		public int getValue() { return id; }
		
		/**
		 * Maps 1 to 12 to the matching category. Any other id, including 0, negatives and unknown
		 * values, falls to ALL, so this never returns null.
		 */
		public static PanelCategory fromInt(final int id){
			
			PanelCategory cat = ALL;
			
			switch(id){
			case 1: cat = PanelCategory.TIME; break;
			case 2: cat = PanelCategory.SPEEDANDDISTANCE; break;
			case 3: cat = PanelCategory.NAVIGATION; break;
			case 4: cat = PanelCategory.TRIPDATA; break;
			case 5: cat = PanelCategory.ELEVATION; break;
			case 6: cat = PanelCategory.AVIATION; break;
			case 7: cat = PanelCategory.CURRENTSTATUS; break;
			case 8: cat = PanelCategory.HEADING; break;
			case 9: cat = PanelCategory.ONROADNAV; break;
			case 10: cat = PanelCategory.OTHER; break;
			case 11: cat = PanelCategory.NUVIDASHNAV; break;
			case 12: cat = PanelCategory.NUVIDASHNONNAV; break;
			default: cat = PanelCategory.ALL; break;
			}
			
			return cat;
		}
	}
	
	public static enum PanelLayoutType {
		TITLE_DATA,
		TITLE_DATA_2LINE,
		TITLE_IMAGE,
	}
	
	public static enum PanelDisplayMode {
		NORMAL,
		WIDGET,
	}
	
	private PanelType mType;
	
	/**
	 * Chosen by each subclass in its constructor; for example, the pointer cell uses TITLE_IMAGE.
	 */
	private PanelLayoutType mLayout;
	
	protected Context mContext;
	
	/**
	 * Held weakly so this cell does not keep the view alive. It stays null until setView runs, so
	 * setView must come before any setter or format call.
	 */
	private WeakReference<IPanelCellView> mView;
	
	/**
	 * Only stored and returned here; it starts as NORMAL.
	 */
	private PanelDisplayMode mDisplayMode = PanelDisplayMode.NORMAL;
	
	/**
	 * Keeps 4 significant digits with half-up rounding. It is used only by formatPressure, so
	 * 1013.25 shows as 1013 and 29.9213 shows as 29.92.
	 */
	private MathContext mMathContext = new MathContext(4, RoundingMode.HALF_UP);
	
	public PanelCell(final Context context, final PanelType type, final PanelLayoutType layout) {
		
		mContext = context;
		mType = type;
		mLayout = layout;
	}
	
	/**
	 * Stores the view first and then calls init(), so the subclass's starting placeholder is drawn
	 * on the view it has just been given.
	 */
	public void setView(final IPanelCellView pv) {
		
		mView = new WeakReference<IPanelCellView>(pv);
		
		init();
	}
	
	public PanelDisplayMode getDisplayMode() {
		return mDisplayMode;
	}

	public void setDisplayMode(PanelDisplayMode displayMode) {
		this.mDisplayMode = displayMode;
	}	

	public PanelType getType(){
		return mType;
	}
	
	public PanelLayoutType getLayout(){
		return mLayout;
	}
	
	/**
	 * Every view setter below follows the same pattern: read the weak reference once, then forward
	 * the call only if the view still exists, so updates after the view is collected are silently
	 * dropped.
	 */
	public void setTitle(final String string) {
		
		final IPanelCellView pvu = mView.get();
		
		if (pvu != null) {
		
			pvu.setTitle(string);
		}
	}
	
	public void setData(final String string) {
		
		final IPanelCellView pvu = mView.get();
		
		if (pvu != null) {
		
			pvu.setData(string);
		}
	}
	
	/**
	 * This overload keeps span styling, such as the smaller seconds made by formatDuration, which
	 * the String overload cannot carry.
	 */
	public void setData(final SpannableStringBuilder string) {
		
		final IPanelCellView pvu = mView.get();
		
		if (pvu != null) {
		
			pvu.setData(string);
		}
	}
	
	public void setSubData(final String string) {
		
		final IPanelCellView pvu = mView.get();
		
		if (pvu != null) {
		
			pvu.setSubData(string);
		}
	}
	
	public void setImageResource(final int resid) {
		
		final IPanelCellView pvu = mView.get();
		
		if (pvu != null) {		
			
			pvu.setImageResource(resid);
		}
	}
	
	public void setImageRotation(final int degrees) {
		
		final IPanelCellView pvu = mView.get();
		
		if (pvu != null) {		
			
			pvu.setImageRotation(degrees);
		}
	}	
	
	/**
	 * Both enableUpdates and disableUpdates only call init(), so each of them puts the cell back
	 * to its starting display.
	 */
	public void enableUpdates() {
		
		init();
	}
	
	public void disableUpdates() {
		
		init();
	}
	
	/**
	 * Must leave the cell in a displayable starting state; setView, enableUpdates and
	 * disableUpdates all rely on it.
	 */
	public abstract void init();

	/**
	 * Value and unit text both come from UnitSettings with AutoUnits, so the number and its label
	 * always come from the same call.
	 */
	public void formatDistance(float value) {
		
		if (value == INV_FLOAT) {
			
			//Get units from value of zero.
			UnitValueStrings distUnitAbbrev = UnitSettings.getDistanceStrings(mContext, 0.0f, UnitStyle.AutoUnits);
			
			setData("--");
			setSubData(distUnitAbbrev.units);
		}
		else {
		
			UnitValueStrings currentDistUnitAbbrev = UnitSettings.getDistanceStrings(mContext, value, UnitStyle.AutoUnits);				
			setData(currentDistUnitAbbrev.value);
			setSubData(currentDistUnitAbbrev.units);
		}
	}
	
	/**
	 * Same pattern as formatDistance: a missing reading still shows the speed unit, taken from a
	 * zero speed.
	 */
	public void formatSpeed(float value) {
		
		if (value == INV_FLOAT) {
			
			//Get units from value of zero.
			UnitValueStrings speedUnitAbbrev = UnitSettings.getSpeedStrings(mContext, 0.0f);
			
			setData("--");
			setSubData(speedUnitAbbrev.units);
		}
		else {
		
			UnitValueStrings currentSpeedUnitAbbrev = UnitSettings.getSpeedStrings(mContext, value);				
			setData(currentSpeedUnitAbbrev.value);
			setSubData(currentSpeedUnitAbbrev.units);
		}
	}
	
	public void formatVerticalSpeed(float value) {
		
		if (value == INV_FLOAT) {
			
			setData("--");
			setSubData(UnitSettings.getVerticalSpeedUnitString(mContext));
		}
		else {
		
			// Formats to one decimal with the default locale, so the decimal separator may be a
			// comma.
			String val = String.format("%3.1f", UnitSettings.toVerticalSpeed(value, mContext));				
			setData(val);
			setSubData(UnitSettings.getVerticalSpeedUnitString(mContext));
		}
	}
	
	/**
	 * The value is a count of seconds. From one hour up it shows hours:minutes; below that it
	 * shows minutes:seconds. For example, 3725 gives 1 h 2 min, shown as "01:02", and 125 gives
	 * "02:05".
	 */
	public void formatDuration(long value) {

		if(value == INV_LONG) {
			
			setData("--:--");
			setSubData("");
		}
		else {
			
			// Because of the % 3600, minutes can only be 0 to 59 and seconds 0 to 59.
			long hours = value / 3600;
			long minutes = (value % 3600) / 60;
			long seconds = (value % 3600) % 60;
	
			if (minutes > 59) {
				minutes = 0;
				hours++;
			}
	
			if(hours > 0) {
			
				// In this branch the sub-data is left as it was, and seconds are not shown.
				setData(String.format("%02d:%02d", hours, minutes));
			}
			else {
				
				// Seconds are drawn slightly smaller than minutes
				SpannableStringBuilder time = new SpannableStringBuilder();
				
				String str = String.format("%02d:%02d", minutes, seconds);
				
				// Splits at the colon, so "02:05" becomes "02:" at full size and "05" at 0.85
				// size. This relies on the format always containing exactly one colon.
				SpannableString str1 = new SpannableString(str.substring(0, str.indexOf(":")+1));
				RelativeSizeSpan relSp1 = new RelativeSizeSpan(1.0f);
				str1.setSpan(relSp1, 0, str1.length(), 0);
				time.append(str1);  

				SpannableString str2 = new SpannableString(str.substring(str.indexOf(":")+1));
				RelativeSizeSpan relSp2 = new RelativeSizeSpan(0.85f);
				str2.setSpan(relSp2, 0, str2.length(), 0);
				time.append(str2); 
				
				setData(time);
				
				setSubData("");
			}
		}
	}
	
	/**
	 * The value is epoch milliseconds, formatted in the device's default time zone by both
	 * SimpleDateFormat and Calendar.
	 */
	public void formatTime(long value) {
		
		if(value == INV_LONG) {
			
			setData("--:--");
			setSubData("");
		}
		else {
			
			final boolean is24HourTimeFormat = DateFormat.is24HourFormat(mContext);
			
			// "k" gives hours 1 to 24, so midnight shows as 24:00. "h" gives hours 1 to 12, with
			// AM or PM added below.
			final String timeFormat = is24HourTimeFormat ? "k:mm" : "h:mm";
			
			final Format format = new SimpleDateFormat(timeFormat);
			final String timeDate = format.format(value);
			
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(value);
			
			setData(timeDate);
			
			// The AM/PM marker goes in the sub-data only for 12-hour clocks; in 24-hour mode the
			// sub-data is not touched.
			if (!is24HourTimeFormat) {
				setSubData(DateUtils.getAMPMString(calendar.get(Calendar.AM_PM)));
			}
		}
	}
	
	/**
	 * A null location or a null format type shows "--" on both lines instead of calling the
	 * formatter.
	 */
	public void formatCoordinates(final Location location, final CoordinateFormatType coordinateType) {
		
		String topString = "--";
        String bottomString = "--";
        
        if(location != null && coordinateType != null) {
	        
        	// Converts the Location to a SemiCirclePosition and lets CoordinateSettings split the
        	// result into a top line and a bottom line. Each line is its label, then its
        	// hemisphere, then its characters, joined with no separator.
        	FormattedCoordinates coordinates = CoordinateSettings.formatCoordinates(new SemiCirclePosition(location), coordinateType);
	        
        	setData(coordinates.topLabel + coordinates.topHemisphere + coordinates.topCharacters);
			setSubData(coordinates.bottomLabel + coordinates.bottomHemisphere + coordinates.bottomCharacters);
        }
        else {
        
			setData(topString);
			setSubData(bottomString);
        }
	}
	
	/**
	 * Picks one of three styles from the HeadingDisplay setting; a missing reading returns early
	 * with "--".
	 */
	public void formatHeading(float value) {
		
		final int iHeading;
		final StringBuilder heading;
		
		if (value == INV_FLOAT) {
			setData("--");
			setSubData("");
			return;
		}
		
		switch (HeadingDisplay.Setting.get(mContext)) {
		
		case HEADING_DISPLAY_NUMERIC_DEGREES:
			// Rounds to whole degrees and right-aligns to width 3 before the degree sign, so 7.6
			// gives "  8°" and 245.2 gives "245°".
			iHeading = Math.round(value);
			heading = new StringBuilder(5);
			heading.append(String.format("%3s%c", Integer.toString(iHeading), '\u00B0'));
			
			setData(heading.toString());
			setSubData("");
			break;
			
		// Converts degrees to mils and rounds. Any rounded result above 6399 is shown as "0"
		// instead of the number.
		case HEADING_DISPLAY_MILS:
			iHeading = Math.round(Convert.degreesToMils(value));
			heading = new StringBuilder(4);
			if(iHeading > 6399){
				heading.append("0");
			} else {
				heading.append(Integer.toString(iHeading));
			}
			setData(heading.toString());
			setSubData("");
			break;
			
		// Any other setting shows the heading as direction letters produced by Convert.
		default:
			setData(Convert.degreesToDirectionalLetters(value));
			setSubData("");
			break;}
	}
	
	public void formatElevation(float value) {
		
		if (value == INV_FLOAT) {			
			
			setData("----");
			setSubData(UnitSettings.getElevationUnitStringAbbrev(mContext));
		}
		else {
		
			// Converts to the user's elevation unit and shows no decimals, right-aligned to width
			// 4, so 12.4 gives "  12".
			String val = String.format("%4.0f", UnitSettings.toElevation(mContext,value));				
			setData(val);
			setSubData(UnitSettings.getElevationUnitStringAbbrev(mContext));
		}
	}
	
	public void formatPressure(float value) {
		
		if (value == INV_FLOAT) {		
			
			setData("----");
			setSubData(UnitSettings.getPressureUnitStringAbbrev(mContext));	
		}
		else {
			
			// Converts to the user's pressure unit and rounds to 4 significant digits.
			// toPlainString avoids exponent notation for large values.
			BigDecimal pressure = new BigDecimal(UnitSettings.toPressure(value, mContext), mMathContext);
			String val = pressure.toPlainString();
			setData(val);
			setSubData(UnitSettings.getPressureUnitStringAbbrev(mContext));				
		}
	}
	
	public void formatGlideRatio(float value) {
		
		// Zero counts as invalid too, so a ratio of 0 shows the dashed "--.-:1" placeholder.
		if (value == INV_FLOAT || value == 0.0f) {			
			
			setData("--.-:1");
			setSubData("");
		}
		else {
			// One decimal followed by ":1", so 12.34 gives "12.3:1".
			String val = String.format("%2.1f:1", value);				
			setData(val);
			setSubData("");
		}
	}
	
	public void formatGrade(float value) {
		
		if (value == INV_FLOAT) {			
			
			setData("--");
			setSubData("");
		}
		else {
			
			// The value is a fraction; it is scaled to a percent and rounded, so 0.056 gives "6%"
			// and -0.12 gives "-12%".
			String val = Integer.toString(Math.round(value*100.0f)) + "%";
			setData(val);
			setSubData("");
		}
	}
	
	public void formatTemperature(float value) {
		
		if (value == INV_FLOAT) {			
		
			setData("--");
			setSubData(UnitSettings.getTemperatureUnitString(mContext));
		}
		else {
		
			// Converts to the user's temperature unit and keeps one decimal.
			String val = String.format("%.1f", UnitSettings.toTemperature(value,mContext));				
			setData(val);
			setSubData(UnitSettings.getTemperatureUnitString(mContext));
		}
	}
	
	/**
	 * The value is in meters. The unit is meters only when the distance setting is Metric; every
	 * other setting uses feet.
	 */
	public void formatGpsAccuracy(float value) {
		
		int resourceId;
		final String gpsAccuracyUnits;
		int gpsAccuracy;

		if (value == INV_FLOAT) {			
		
			setData("--");
			
			if (UnitSettings.Distance.Setting.get(mContext) == UnitSettings.Distance.Metric) {
				resourceId = R.string.unit_distance_abbrev_meters;
			}
			else {
				resourceId = R.string.unit_distance_abbrev_feet;
			}
			gpsAccuracyUnits = mContext.getString(resourceId);
			setSubData(gpsAccuracyUnits);
		}
		else {
			
			if (UnitSettings.Distance.Setting.get(mContext) == UnitSettings.Distance.Metric) {
				resourceId = R.string.unit_distance_abbrev_meters;
				// The cast truncates toward zero, so 4.9 m shows as "4".
				gpsAccuracy = (int)value;	
			}
			else {
				resourceId = R.string.unit_distance_abbrev_feet;
				// Converts to feet and then truncates, so 1.5 m (about 4.92 ft) shows as "4".
				gpsAccuracy = (int)Convert.metersToFeet(value);
			}
			gpsAccuracyUnits = mContext.getString(resourceId);

			String val = String.format("%d", gpsAccuracy);				
			setData(val);
			setSubData(gpsAccuracyUnits);
		}
	}
	
	/**
	 * The value is a turn angle in degrees. Values strictly between 0 and 180 read as right turns;
	 * values of 180 or more read as left turns of 360 minus the value; 0, negatives and NaN fall
	 * to the final branch and show zeros.
	 */
	public void formatTurn(float value) {	
		
		if (value == INV_FLOAT) {
			
			setData("--");
			setSubData("");
		}
		else if(value > 0 && value < 180) {
			
			// In mils mode the sub-data is only "R"; in degrees mode it is the degree sign
			// followed by "R".
			if(HeadingDisplay.Setting.get(mContext) == HeadingDisplay.HEADING_DISPLAY_MILS) {
			
				final float mils = Convert.degreesToMils(value);
				setData(String.format("%4d", Math.round(mils)));
			
				setSubData("R");
			}
			else {				
				final float degrees = value;
				setData(String.format("%3d", Math.round(degrees)));
			
				setSubData(String.format("%cR", '\u00B0'));
			}			
		}
		else if(value >= 180) {
			// Converts a clockwise angle into the smaller leftward one, so 270 becomes 90 L and
			// 350.4 becomes 9.6, shown as " 10°L". Math.abs keeps the figure positive if the value
			// is above 360.
			float rotateCount = 360 - value;
			
			if(HeadingDisplay.Setting.get(mContext) == HeadingDisplay.HEADING_DISPLAY_MILS) {
			
				float mils = Convert.degreesToMils(rotateCount);
				setData(String.format("%4d", Math.abs(Math.round(mils))));
			
				setSubData("L");
			}			
			else {
				
				float degrees = rotateCount;
				setData(String.format("%3d", Math.abs(Math.round(degrees))));
			
				setSubData(String.format("%cL", '\u00B0'));
			}			
		}
		else {
	
			// Placeholder for no turn: four zeros in mils mode, three zeros and a degree sign
			// otherwise.
			if(HeadingDisplay.Setting.get(mContext) == HeadingDisplay.HEADING_DISPLAY_MILS) {
				
				setData("0000");
			
				setSubData("");
			}
			else {				
				
				setData(String.format(String.format("000%c", '\u00B0')));
			
				setSubData("");
			}			
		}
	}
	
	/**
	 * Missing cadence shows "---", and the RPM unit label is shown in both cases.
	 */
	public void formatCadence(int value) {
		
		if (value == INV_INT) {			
		
			setData("---");
			setSubData(mContext.getString(R.string.revolutions_per_minute));
		}
		else {
			
			String val = String.format("%d", value);				
			setData(val);
			setSubData(mContext.getString(R.string.revolutions_per_minute));
		}
	}
	
	/**
	 * Same handling as formatCadence, using the beats-per-minute label.
	 */
	public void formatHeartRate(int value) {
		
		if (value == INV_INT) {			
		
			setData("---");
			setSubData(mContext.getString(R.string.beats_per_minute));
		}
		else {
			
			String val = String.format("%d", value);				
			setData(val);
			setSubData(mContext.getString(R.string.beats_per_minute));
		}
	}
	
	public void formatUvIndex(float value) {
		
		if (value == INV_FLOAT) {			
		
			setData("--");
			setSubData("");
		}
		else {
		
			// Rounds to a whole number with no decimals; there is no unit label.
			String val = String.format("%.0f", value);				
			setData(val);
			setSubData("");
		}
	}
	
}
