/*
 * Declares the profile-scoped settings that control how positions are shown: coordinate format,
 * map datum and spheroid, Loran TD chain and stations, and user-defined grid, datum and spheroid
 * parameters. It also turns a position into display strings. Each setting is a static holder with
 * a storage key and a default, read and written through a Context. The formatCoordinates overloads
 * pick a format, either the saved one or one passed in, and send its enum ordinal with the
 * position to the positioning service. They wrap the returned string array in
 * FormattedCoordinates, and return null on a service error.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.content.Context;
import android.location.Location;
import android.os.RemoteException;

import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.service.ServiceManager;

public class CoordinateSettings extends SettingsManager {
	
	// Coordinate format settings...
	public enum CoordinateFormatType {
	    /**
	     * The ordinal of these format identifiers, not their name, is what gets sent to the
	     * positioning service and the positioning manager. The order of the constants is therefore
	     * part of the contract: inserting or reordering one changes which format every stored or
	     * passed index means.
	     */
	    GEO_DEG,
	    GEO_DM,
	    GEO_DMS,
	    GEO_BNG,
	    GEO_GK,
	    GEO_IG,
	    GEO_IEL,
	    GEO_IIL,
	    GEO_ISL,
	    GEO_IN0,
	    GEO_I1A,
	    GEO_I1B,
	    GEO_I2A,
	    GEO_I2B,
	    GEO_I3A,
	    GEO_I3B,
	    GEO_I4A,
	    GEO_I4B,
	    GEO_LON,
	    GEO_MDH,
	    GEO_MGRS,
	    GEO_NZ,
	    GEO_RT90,
	    GEO_SUI,
	    GEO_T67,
	    GEO_TD,
	    GEO_UTM,
	    GEO_USR_GRID,
	    GEO_WMR,
	    GEO_DUT,
	    GEO_QNG,
	    GEO_KJ27,
	    GEO_MODRT90,
	    GEO_EOV,
	    GEO_SA,
	    GEO_USNG,
        GEO_ISN93,
        GEO_ITM,
        GEO_NZTM,
        GEO_BMN,
        GEO_LAT,
        GEO_BOR,
        GEO_SW99,
        GEO_EST97,
        GEO_LKS,
        GEO_GBW,
        GEO_GBE,
        GEO_RGF,
        GEO_NTF,
        GEO_INVALID;
        
        /**
         * Saved per profile under coordinate_format_type; GEO_DEG is the value returned when
         * nothing has been stored yet.
         */
        public static final EnumSetting<CoordinateFormatType> Setting = new EnumSetting<CoordinateFormatType>(
                SettingType.PROFILE, "coordinate_format_type", CoordinateFormatType.GEO_DEG);
	}
	
    // Datum...
    public static final IntSetting MapDatumIndex = new IntSetting(
            SettingType.PROFILE, "map_datum", 108);

    // Spheroid...
    public static final IntSetting MapSpheroidIndex = new IntSetting(
            SettingType.PROFILE, "map_spheroid", 18);

    // TD...
	public enum LoranTdChain {
		GRI_5543,
		GRI_5930,
		GRI_5980,
		GRI_5990,
		GRI_6042,
		GRI_6731,
		GRI_6780,
		GRI_7001,
		GRI_7030,
		GRI_7270,
		GRI_7430,
		GRI_7499,
		GRI_7950,
		GRI_7960,
		GRI_7970,
		GRI_7980,
		GRI_7990,
		GRI_8000,
		GRI_8290,
		GRI_8390,
		GRI_8830,
		GRI_8930,
		GRI_8970,
		GRI_9007,
		GRI_9610,
		GRI_9930,
		GRI_9940,
		GRI_9960,
		GRI_9980,
		GRI_9990
	}
	
	/**
	 * Chain and station choices are stored as plain ints rather than LoranTdChain values; the
	 * chain index defaults to 0, and the two station indices default to 1 and 3.
	 */
	public static final IntSetting LoranTdChainIndex = new IntSetting(
            SettingType.PROFILE, "loran_td_chain", 0); 
	public static final IntSetting LoranTdStationOne = new IntSetting(
            SettingType.PROFILE, "loran_td_station_one", 1);
	public static final IntSetting LoranTdStationTwo = new IntSetting(
            SettingType.PROFILE, "loran_td_station_two", 3);
	public static final FloatSetting LoranTdOffsetOne = new FloatSetting(
            SettingType.PROFILE, "loran_td_offset_one", 0.0f);
	public static final FloatSetting LoranTdOffsetTwo = new FloatSetting(
            SettingType.PROFILE, "loran_td_offset_two", 0.0f);
	
	// User-Defined Grid...
	public enum UserGridCategory {
		GEO_USR_UTM,
		GEO_USR_LAM,
		GEO_USR_OM,
		GEO_USR_STER
	}
	/**
	 * Stored as a plain int with default 0, like the subcategory index below, rather than as the
	 * enum itself.
	 */
	public static final IntSetting UserGridCategoryIndex = new IntSetting(
	        SettingType.PROFILE, "user_grid_category", 0);
	
	public enum UserGridSubCategory {
		GEO_NO_SUB,
		GEO_PAR1,
		GEO_PAR2,
		GEO_PT_AZM,
		GEO_TWO_PT,
		GEO_N_POLE,
		GEO_S_POLE,
		GEO_OBLQ,
		GEO_EQUTL
	}

    public static final IntSetting UserGridSubCategoryIndex = new IntSetting(
            SettingType.PROFILE, "user_grid_subcategory", 0);

    /**
     * False easting, false northing, scale and azimuth are doubles, while the origin, parallel and
     * point latitudes and longitudes below are stored as ints; all default to zero.
     */
    public static final DoubleSetting UserGridFalseEasting = new DoubleSetting(
            SettingType.PROFILE, "user_grid_false_easting", 0.0);

    public static final DoubleSetting UserGridFalseNorthing = new DoubleSetting(
            SettingType.PROFILE, "user_grid_false_northing", 0.0);

    public static final DoubleSetting UserGridScale = new DoubleSetting(
            SettingType.PROFILE, "user_grid_scale", 0.0);

    public static final DoubleSetting UserGridAzimuthOfCenterLine = new DoubleSetting(
            SettingType.PROFILE, "user_grid_azimuth_of_center_line", 0.0);

    public static final IntSetting UserGridLatitudeOfOrigin = new IntSetting(
            SettingType.PROFILE, "user_grid_latitude_of_origin", 0);

    public static final IntSetting UserGridLongitudeOfOrigin = new IntSetting(
            SettingType.PROFILE, "user_grid_longitude_of_origin", 0);

    public static final IntSetting UserGridLatitudeOfParallelOne = new IntSetting(
            SettingType.PROFILE, "user_grid_latitude_of_parallel_one", 0);

    public static final IntSetting UserGridLatitudeOfParallelTwo = new IntSetting(
            SettingType.PROFILE, "user_grid_latitude_of_parallel_two", 0);

    public static final IntSetting UserGridLatitudeOfCentralPoint = new IntSetting(
            SettingType.PROFILE, "user_grid_latitude_of_central_point", 0);

    public static final IntSetting UserGridLongitudeOfCentralPoint = new IntSetting(
            SettingType.PROFILE, "user_grid_longitude_of_central_point", 0);

    public static final IntSetting UserGridLatitudeOfPointOne = new IntSetting(
            SettingType.PROFILE, "user_grid_latitude_of_point_one", 0);

    public static final IntSetting UserGridLongitudeOfPointOne = new IntSetting(
            SettingType.PROFILE, "user_grid_longitude_of_point_one", 0);

    public static final IntSetting UserGridLatitudeOfPointTwo = new IntSetting(
            SettingType.PROFILE, "user_grid_latitude_of_point_two", 0);

    public static final IntSetting UserGridLongitudeOfPointTwo = new IntSetting(
            SettingType.PROFILE, "user_grid_longitude_of_point_two", 0);
	
    // User-Defined Datum...
	public static final FloatSetting UserDatumDx = new FloatSetting(
            SettingType.PROFILE, "user_datum_dx", 0.0f);
	public static final FloatSetting UserDatumDy = new FloatSetting(
            SettingType.PROFILE, "user_datum_dy", 0.0f);
	public static final FloatSetting UserDatumDz = new FloatSetting(
            SettingType.PROFILE, "user_datum_dz", 0.0f);

	// User-Defined Spheroid... 
	public static final FloatSetting UserSpheroidDa = new FloatSetting(
            SettingType.PROFILE, "user_datum_da", 0.0f);
	/**
	 * Df is a double while Da is a float, and both keys use the user_datum prefix. Keys are what
	 * persist, so renaming either would leave values already saved unfound.
	 */
	public static final DoubleSetting UserSpheroidDf = new DoubleSetting(
            SettingType.PROFILE, "user_datum_df", 0.0);
	
	/**
	 * Converts the Android Location into a SemiCirclePosition and formats it with the profile's
	 * saved format; returns null under the same conditions as the overload it calls.
	 */
	public static FormattedCoordinates formatCoordinates(Context context, Location loc) {
	    return formatCoordinates(context, new SemiCirclePosition(loc));
	}
	
	public static FormattedCoordinates formatCoordinates(Context context, SemiCirclePosition pos) {
        
        // The format is read from the current profile on every call, so a profile or format change
        // shows up on the next call without any cached state.
        CoordinateFormatType type = CoordinateFormatType.Setting.get(context);
        String[] strings;
        try {
            // The enum ordinal is the index the service understands; the returned array must hold
            // at least six entries for FormattedCoordinates to read.
            strings = ServiceManager.getService().positionToStringArray(pos, type.ordinal());
            return new FormattedCoordinates(strings);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        catch (GarminServiceException e) {
            e.printStackTrace();
        }
        
        // Reached only when the service call throws; the error is printed and callers get null, so
        // they must check for it.
        return null;
	}
	
    /**
     * Same as the overload above but uses the given format instead of the saved one, so a position
     * can be rendered in any format without changing the profile setting.
     */
    public static FormattedCoordinates formatCoordinates(SemiCirclePosition pos,
                                                         CoordinateFormatType formatType) {
	    
        String[] strings;
        try {
            strings = ServiceManager.getService().positionToStringArray(pos, formatType.ordinal());
            return new FormattedCoordinates(strings);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        catch (GarminServiceException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Holds one formatted position as two lines, top and bottom, each with a hemisphere string,
     * the coordinate characters and a label.
     */
    public static class FormattedCoordinates {
        public String topHemisphere;
        public String bottomHemisphere;
        public String topCharacters;
        public String bottomCharacters;
        public String topLabel;
        public String bottomLabel;
        
        public FormattedCoordinates(String[] strings) {
            
            // Array positions are fixed: 0 and 1 are hemispheres, 2 and 3 the characters, 4 and 5
            // the labels; fewer than six entries throws ArrayIndexOutOfBoundsException.
            topHemisphere = strings[0];
            bottomHemisphere = strings[1];
            topCharacters = strings[2];
            bottomCharacters = strings[3];
            // Only the labels are guarded against null, becoming empty strings; the hemispheres
            // are kept exactly as given.
            topLabel = strings[4] != null ? strings[4] : "";
            bottomLabel = strings[5] != null ? strings[5] : "";
            
            // Replace the private-use degree glyph with the standard degree sign.
            topCharacters = topCharacters.replace("\ue0b0", "\u00b0");
            bottomCharacters = bottomCharacters.replace("\ue0b0", "\u00b0");
        }
    }
}
