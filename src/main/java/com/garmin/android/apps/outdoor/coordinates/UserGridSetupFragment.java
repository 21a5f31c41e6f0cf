/*
 * Shows and edits the parameters of a user-defined map grid projection. onCreate reads a
 * projection index from the fragment arguments and looks up the projection's display string. It
 * matches that string against the known projection names, stores a category and sub-category
 * ordinal in CoordinateSettings, and removes the preferences that projection does not use. It then
 * registers itself as change listener on the preferences that remain. Each accepted edit is
 * validated, clamped and rounded where numeric, and written to CoordinateSettings;
 * updateUserGridParams then rebuilds every summary from the stored settings. Angle summaries are
 * rendered through two lazily built DegreesFormat objects that are cached in fields.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.formats.DegreesFormat;
import com.garmin.android.gal.objs.SemiCirclePosition;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A fragment used to set basic user defined projection values.
 */
public class UserGridSetupFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{
    /**
     * Argument key whose int value is a position in the grid_projection_entries string array.
     * Callers must supply an arguments bundle with a valid position: the default of -1 is used
     * directly as an array index in onCreate.
     */
    public static final String ARGS_GRID_PROJECTION = "grid_projection";
    
    /**
     * Preference handles, looked up once in onCreate. onPreferenceChange compares the incoming
     * preference against them by identity to decide which setting to write. A preference removed
     * from the screen keeps its reference here, so it still receives a summary in
     * updateUserGridParams.
     */
    private Preference mFalseEastingPref = null;
    private Preference mFalseNorthingPref = null;
    private Preference mScalePref = null;
    private Preference mLatitudeOriginPref = null;
    private Preference mLongitudeOriginPref = null;
    private Preference mLatitudeParallelOnePref = null;
    private Preference mLatitudeParallelTwoPref = null;
    private Preference mLatitudeCentralPointPref = null;
    private Preference mLongitudeCentralPointPref = null;
    private Preference mAzimuthCenterLinePref = null;
    private Preference mLatitudePointOnePref = null;
    private Preference mLongitudePointOnePref = null;
    private Preference mLatitudePointTwoPref = null;
    private Preference mLongitudePointTwoPref = null;
    /**
     * Cached formatters, created on the first call to latitudeToString or longitudeToString and
     * reused for every later summary.
     */
    private DegreesFormat mLatitudeFormat = null;
    private DegreesFormat mLongitudeFormat = null;
    
    /* (non-Javadoc)
     * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The preference XML must be inflated before any findPreference call below, otherwise
        // those lookups have nothing to search.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_grid_preferences);
        
        PreferenceScreen prefScreen = getPreferenceScreen();
        Resources res = getResources();
        // Position of the chosen projection. Both the arguments bundle and a non-negative,
        // in-range value are required for the array lookups that follow.
        int index = getArguments().getInt(ARGS_GRID_PROJECTION, -1);
        // Display names of the projections. Each branch below identifies the projection by
        // comparing this text with a single-name string resource rather than by the numeric
        // position.
        String[] projectionStrings = res.getStringArray(R.array.grid_projection_entries);
        // All fourteen handles are fetched before branching, so every branch can remove the unused
        // ones and attach listeners to the rest.
        mFalseEastingPref = findPreference(getString(R.string.key_grid_false_easting));
        mFalseNorthingPref = findPreference(getString(R.string.key_grid_false_northing));
        mScalePref = findPreference(getString(R.string.key_grid_scale));
        mLatitudeOriginPref = findPreference(getString(R.string.key_grid_lat_origin));
        mLongitudeOriginPref = findPreference(getString(R.string.key_grid_lon_origin));
        mLatitudeParallelOnePref = findPreference(getString(R.string.key_grid_lat_parallel_1));
        mLatitudeParallelTwoPref = findPreference(getString(R.string.key_grid_lat_parallel_2));
        mLatitudeCentralPointPref = findPreference(getString(R.string.key_grid_lat_central_point));
        mLongitudeCentralPointPref = findPreference(getString(R.string.key_grid_lon_central_point));
        mAzimuthCenterLinePref = findPreference(getString(R.string.key_grid_azimuth_center_line));
        mLatitudePointOnePref = findPreference(getString(R.string.key_grid_lat_point_1));
        mLongitudePointOnePref = findPreference(getString(R.string.key_grid_lon_point_1));
        mLatitudePointTwoPref = findPreference(getString(R.string.key_grid_lat_point_2));
        mLongitudePointTwoPref = findPreference(getString(R.string.key_grid_lon_point_2));
        
        // Only one branch runs. If the name matches none of them, no setting is written, no
        // preference is removed and none gets a listener, so onPreferenceChange is never called
        // for this screen.
        if (projectionStrings[index].equals(res.getString(R.string.grid_projection_utm)))
        {
            // Update user grid projection settings.
            CoordinateSettings.UserGridCategoryIndex.set(getActivity(), CoordinateSettings.UserGridCategory.GEO_USR_UTM.ordinal());
            // UTM has no sub-category. It keeps only false easting, false northing, scale,
            // latitude of origin and longitude of origin.
            CoordinateSettings.UserGridSubCategoryIndex.set(getActivity(), CoordinateSettings.UserGridSubCategory.GEO_NO_SUB.ordinal());
            
            // Remove sub-preferences that should be hidden.
            prefScreen.removePreference(mLatitudeParallelOnePref);
            prefScreen.removePreference(mLatitudeParallelTwoPref);
            prefScreen.removePreference(mLatitudeCentralPointPref);
            prefScreen.removePreference(mLongitudeCentralPointPref);
            prefScreen.removePreference(mAzimuthCenterLinePref);
            prefScreen.removePreference(mLatitudePointOnePref);
            prefScreen.removePreference(mLongitudePointOnePref);
            prefScreen.removePreference(mLatitudePointTwoPref);
            prefScreen.removePreference(mLongitudePointTwoPref);
            
            // Add a on-change listener to update projection values.
            mFalseEastingPref.setOnPreferenceChangeListener(this);
            // Only the five preferences left on screen are wired. A removed preference therefore
            // never reaches onPreferenceChange.
            mFalseNorthingPref.setOnPreferenceChangeListener(this);
            mScalePref.setOnPreferenceChangeListener(this);
            mLatitudeOriginPref.setOnPreferenceChangeListener(this);
            mLongitudeOriginPref.setOnPreferenceChangeListener(this);
        }
        else if (projectionStrings[index].equals(res.getString(R.string.grid_projection_lambert_1)))
        {
            // Update user grid projection settings.
            CoordinateSettings.UserGridCategoryIndex.set(getActivity(), CoordinateSettings.UserGridCategory.GEO_USR_LAM.ordinal());
            // First Lambert variant: same category as the second, told apart by the GEO_PAR1
            // sub-category. It keeps the UTM set plus the first standard parallel.
            CoordinateSettings.UserGridSubCategoryIndex.set(getActivity(), CoordinateSettings.UserGridSubCategory.GEO_PAR1.ordinal());
            
            // Remove sub-preferences that should be hidden.
            prefScreen.removePreference(mLatitudeParallelTwoPref);
            prefScreen.removePreference(mLatitudeCentralPointPref);
            prefScreen.removePreference(mLongitudeCentralPointPref);
            prefScreen.removePreference(mAzimuthCenterLinePref);
            prefScreen.removePreference(mLatitudePointOnePref);
            prefScreen.removePreference(mLongitudePointOnePref);
            prefScreen.removePreference(mLatitudePointTwoPref);
            prefScreen.removePreference(mLongitudePointTwoPref);
            
            // Add a on-change listener to update projection values.
            mFalseEastingPref.setOnPreferenceChangeListener(this);
            mFalseNorthingPref.setOnPreferenceChangeListener(this);
            mScalePref.setOnPreferenceChangeListener(this);
            mLatitudeOriginPref.setOnPreferenceChangeListener(this);
            mLongitudeOriginPref.setOnPreferenceChangeListener(this);
            mLatitudeParallelOnePref.setOnPreferenceChangeListener(this);
        }
        else if (projectionStrings[index].equals(res.getString(R.string.grid_projection_lambert_2)))
        {
            // Update user grid projection settings.
            CoordinateSettings.UserGridCategoryIndex.set(getActivity(), CoordinateSettings.UserGridCategory.GEO_USR_LAM.ordinal());
            // Second Lambert variant: GEO_PAR2 sub-category. It keeps both parallels, so only the
            // central-point, azimuth and two-point preferences are removed.
            CoordinateSettings.UserGridSubCategoryIndex.set(getActivity(), CoordinateSettings.UserGridSubCategory.GEO_PAR2.ordinal());
            
            // Remove sub-preferences that should be hidden.
            prefScreen.removePreference(mLatitudeCentralPointPref);
            prefScreen.removePreference(mLongitudeCentralPointPref);
            prefScreen.removePreference(mAzimuthCenterLinePref);
            prefScreen.removePreference(mLatitudePointOnePref);
            prefScreen.removePreference(mLongitudePointOnePref);
            prefScreen.removePreference(mLatitudePointTwoPref);
            prefScreen.removePreference(mLongitudePointTwoPref);
            
            // Add a on-change listener to update projection values.
            mFalseEastingPref.setOnPreferenceChangeListener(this);
            mFalseNorthingPref.setOnPreferenceChangeListener(this);
            mScalePref.setOnPreferenceChangeListener(this);
            mLatitudeOriginPref.setOnPreferenceChangeListener(this);
            mLongitudeOriginPref.setOnPreferenceChangeListener(this);
            mLatitudeParallelOnePref.setOnPreferenceChangeListener(this);
            mLatitudeParallelTwoPref.setOnPreferenceChangeListener(this);
        }
        else if (projectionStrings[index].equals(res.getString(R.string.grid_projection_stereograph_north)) ||
                 projectionStrings[index].equals(res.getString(R.string.grid_projection_stereograph_south)) ||
                 projectionStrings[index].equals(res.getString(R.string.grid_projection_stereograph_equatorial)))
        {
            // Update user grid projection settings.
            CoordinateSettings.UserGridCategoryIndex.set(getActivity(), CoordinateSettings.UserGridCategory.GEO_USR_STER.ordinal());
            // North, south and equatorial stereographic share the GEO_USR_STER category. The name
            // is compared again to pick the sub-category: GEO_N_POLE, GEO_S_POLE or GEO_EQUTL.
            if (projectionStrings[index].equals(res.getString(R.string.grid_projection_stereograph_north)))
            {
                CoordinateSettings.UserGridSubCategoryIndex.set(getActivity(), CoordinateSettings.UserGridSubCategory.GEO_N_POLE.ordinal());
            }
            else if (projectionStrings[index].equals(res.getString(R.string.grid_projection_stereograph_south)))
            {
                CoordinateSettings.UserGridSubCategoryIndex.set(getActivity(), CoordinateSettings.UserGridSubCategory.GEO_S_POLE.ordinal());
            }
            else if (projectionStrings[index].equals(res.getString(R.string.grid_projection_stereograph_equatorial)))
            {
                CoordinateSettings.UserGridSubCategoryIndex.set(getActivity(), CoordinateSettings.UserGridSubCategory.GEO_EQUTL.ordinal());
            }
            
            // Remove sub-preferences that should be hidden.
            prefScreen.removePreference(mLatitudeOriginPref);
            // Unlike the other branches, these three stereographic cases also drop the latitude of
            // origin. Only easting, northing, scale and longitude of origin remain editable.
            prefScreen.removePreference(mLatitudeParallelOnePref);
            prefScreen.removePreference(mLatitudeParallelTwoPref);
            prefScreen.removePreference(mLatitudeCentralPointPref);
            prefScreen.removePreference(mLongitudeCentralPointPref);
            prefScreen.removePreference(mAzimuthCenterLinePref);
            prefScreen.removePreference(mLatitudePointOnePref);
            prefScreen.removePreference(mLongitudePointOnePref);
            prefScreen.removePreference(mLatitudePointTwoPref);
            prefScreen.removePreference(mLongitudePointTwoPref);
            
            // Add a on-change listener to update projection values.
            mFalseEastingPref.setOnPreferenceChangeListener(this);
            mFalseNorthingPref.setOnPreferenceChangeListener(this);
            mScalePref.setOnPreferenceChangeListener(this);
            mLongitudeOriginPref.setOnPreferenceChangeListener(this);
        }
        else if (projectionStrings[index].equals(res.getString(R.string.grid_projection_stereograph_oblique)))
        {
            // Update user grid projection settings.
            CoordinateSettings.UserGridCategoryIndex.set(getActivity(), CoordinateSettings.UserGridCategory.GEO_USR_STER.ordinal());
            // Oblique stereographic uses the same category as the polar cases but keeps the
            // latitude of origin as well, like UTM.
            CoordinateSettings.UserGridSubCategoryIndex.set(getActivity(), CoordinateSettings.UserGridSubCategory.GEO_OBLQ.ordinal());
            
            // Remove sub-preferences that should be hidden.
            prefScreen.removePreference(mLatitudeParallelOnePref);
            prefScreen.removePreference(mLatitudeParallelTwoPref);
            prefScreen.removePreference(mLatitudeCentralPointPref);
            prefScreen.removePreference(mLongitudeCentralPointPref);
            prefScreen.removePreference(mAzimuthCenterLinePref);
            prefScreen.removePreference(mLatitudePointOnePref);
            prefScreen.removePreference(mLongitudePointOnePref);
            prefScreen.removePreference(mLatitudePointTwoPref);
            prefScreen.removePreference(mLongitudePointTwoPref);
            
            // Add a on-change listener to update projection values.
            mFalseEastingPref.setOnPreferenceChangeListener(this);
            mFalseNorthingPref.setOnPreferenceChangeListener(this);
            mScalePref.setOnPreferenceChangeListener(this);
            mLatitudeOriginPref.setOnPreferenceChangeListener(this);
            mLongitudeOriginPref.setOnPreferenceChangeListener(this);
        }
        else if (projectionStrings[index].equals(res.getString(R.string.grid_projection_mercator_point_azimuth)))
        {
            // Update user grid projection settings.
            CoordinateSettings.UserGridCategoryIndex.set(getActivity(), CoordinateSettings.UserGridCategory.GEO_USR_OM.ordinal());
            // Point-azimuth oblique Mercator replaces the origin with a central point (latitude
            // and longitude) plus the azimuth of the centre line.
            CoordinateSettings.UserGridSubCategoryIndex.set(getActivity(), CoordinateSettings.UserGridSubCategory.GEO_PT_AZM.ordinal());
            
            // Remove sub-preferences that should be hidden.
            prefScreen.removePreference(mLatitudeOriginPref);
            prefScreen.removePreference(mLongitudeOriginPref);
            prefScreen.removePreference(mLatitudeParallelOnePref);
            prefScreen.removePreference(mLatitudeParallelTwoPref);
            prefScreen.removePreference(mLatitudePointOnePref);
            prefScreen.removePreference(mLongitudePointOnePref);
            prefScreen.removePreference(mLatitudePointTwoPref);
            prefScreen.removePreference(mLongitudePointTwoPref);
            
            // Add a on-change listener to update projection values.
            mFalseEastingPref.setOnPreferenceChangeListener(this);
            mFalseNorthingPref.setOnPreferenceChangeListener(this);
            mScalePref.setOnPreferenceChangeListener(this);
            mLatitudeCentralPointPref.setOnPreferenceChangeListener(this);
            mLongitudeCentralPointPref.setOnPreferenceChangeListener(this);
            mAzimuthCenterLinePref.setOnPreferenceChangeListener(this);
        }
        else if (projectionStrings[index].equals(res.getString(R.string.grid_projection_mercator_two_point)))
        {
            // Update user grid projection settings.
            CoordinateSettings.UserGridCategoryIndex.set(getActivity(), CoordinateSettings.UserGridCategory.GEO_USR_OM.ordinal());
            // The two-point variant keeps the latitude of the central point and both defining
            // points. It drops the longitude of the central point and the azimuth.
            CoordinateSettings.UserGridSubCategoryIndex.set(getActivity(), CoordinateSettings.UserGridSubCategory.GEO_TWO_PT.ordinal());
            
            // Remove sub-preferences that should be hidden.
            prefScreen.removePreference(mLatitudeOriginPref);
            prefScreen.removePreference(mLongitudeOriginPref);
            prefScreen.removePreference(mLatitudeParallelOnePref);
            prefScreen.removePreference(mLatitudeParallelTwoPref);
            prefScreen.removePreference(mLongitudeCentralPointPref);
            prefScreen.removePreference(mAzimuthCenterLinePref);
            
            // Add a on-change listener to update projection values.
            mFalseEastingPref.setOnPreferenceChangeListener(this);
            mFalseNorthingPref.setOnPreferenceChangeListener(this);
            mScalePref.setOnPreferenceChangeListener(this);
            mLatitudeCentralPointPref.setOnPreferenceChangeListener(this);
            mLatitudePointOnePref.setOnPreferenceChangeListener(this);
            mLongitudePointOnePref.setOnPreferenceChangeListener(this);
            mLatitudePointTwoPref.setOnPreferenceChangeListener(this);
            mLongitudePointTwoPref.setOnPreferenceChangeListener(this);
        }
        
        // Runs after pruning so the summaries show the values already stored in CoordinateSettings
        // for this projection's parameters.
        updateUserGridParams();
    }

    /* (non-Javadoc)
     * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The cast assumes every listened preference delivers its new value as text.
        String value = (String)newValue;
        // Null or empty text falls through to return false, which leaves both the preference and
        // the stored setting unchanged.
        if ((value != null) && !value.isEmpty())
        {
            // The US locale fixes the decimal separator as '.'. This lets Double.parseDouble read
            // back the rounded text produced by df further down, whatever the device locale.
            DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
            try
            {
                // Used only as a validity check; the parsed result is discarded and each branch
                // parses the text again.
                Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Text such as a lone sign or decimal point is not a number, so the change is rejected.
                return false;
            }
            // Dispatch is by object identity against the fields captured in onCreate. A preference
            // matching none of them still returns true after the summaries are refreshed.
            if (preference == mFalseEastingPref)
            {
                // Update false easting value in the settings.
                double fe = Math.max(Math.min(Double.parseDouble(value), 99999999.9), -99999999.9);
                // The value is first clamped to ±99999999.9. Formatting with one fraction digit
                // (DecimalFormat's default half-even rounding) and parsing back stores at most one
                // decimal. Example: "1234.56" stays in range, formats as "00001234.6" and is
                // stored as 1234.6. "123456789" is clamped to 99999999.9.
                df.applyPattern("00000000.0");
                fe = Double.parseDouble(df.format(fe));
                CoordinateSettings.UserGridFalseEasting.set(getActivity(), fe);
            }
            else if (preference == mFalseNorthingPref)
            {
                // Update false northing value in the settings.
                double fn = Math.max(Math.min(Double.parseDouble(value), 99999999.9), -99999999.9);
                // Same clamp and one-decimal rounding as false easting. Example: "-5" formats as
                // "-00000005.0" and is stored as -5.0.
                df.applyPattern("00000000.0");
                fn = Double.parseDouble(df.format(fn));
                CoordinateSettings.UserGridFalseNorthing.set(getActivity(), fn);
            }
            else if (preference == mScalePref)
            {
                // Update scale factor value in the settings.
                double scale = Math.max(Math.min(Double.parseDouble(value), 99.9999999), -99.9999999);
                // The scale factor is clamped to ±99.9999999 and rounded to seven decimals.
                // Example: "0.99960001" formats as "00.9996000" and is stored as 0.9996.
                df.applyPattern("00.0000000");
                scale = Double.parseDouble(df.format(scale));
                CoordinateSettings.UserGridScale.set(getActivity(), scale);
            }
            else if (preference == mLatitudeOriginPref)
            {
                // Update latitude of origin value in the settings.
                CoordinateSettings.UserGridLatitudeOfOrigin.set(getActivity(), Integer.parseInt(value));
            }
            else if (preference == mLongitudeOriginPref)
            {
                // Update longitude of origin value in the settings.
                CoordinateSettings.UserGridLongitudeOfOrigin.set(getActivity(), Integer.parseInt(value));
            }
            else if (preference == mLatitudeParallelOnePref)
            {
                // Update latitude of parallel 1 value in the settings.
                CoordinateSettings.UserGridLatitudeOfParallelOne.set(getActivity(), Integer.parseInt(value));
            }
            else if (preference == mLatitudeParallelTwoPref)
            {
                // Update latitude of parallel 2 value in the settings.
                CoordinateSettings.UserGridLatitudeOfParallelTwo.set(getActivity(), Integer.parseInt(value));
            }
            else if (preference == mLatitudeCentralPointPref)
            {
                // Update latitude of central point value in the settings.
                CoordinateSettings.UserGridLatitudeOfCentralPoint.set(getActivity(), Integer.parseInt(value));
            }
            else if (preference == mLongitudeCentralPointPref)
            {
                // Update longitude of central point value in the settings.
                CoordinateSettings.UserGridLongitudeOfCentralPoint.set(getActivity(), Integer.parseInt(value));
            }
            else if (preference == mAzimuthCenterLinePref)
            {
                // Update azimuth of center line in the settings.
                double az = Math.max(Math.min(Double.parseDouble(value), 999.9999), -999.9999);
                // The azimuth is clamped to ±999.9999 and rounded to four decimals. Example:
                // "45.123456" formats as "045.1235" and is stored as 45.1235.
                df.applyPattern("000.0000");
                az = Double.parseDouble(df.format(az));
                CoordinateSettings.UserGridAzimuthOfCenterLine.set(getActivity(), az);
            }
            else if (preference == mLatitudePointOnePref)
            {
                // Update latitude of point 1 value in the settings.
                CoordinateSettings.UserGridLatitudeOfPointOne.set(getActivity(), Integer.parseInt(value));
            }
            else if (preference == mLongitudePointOnePref)
            {
                // Update longitude of point 1 value in the settings.
                CoordinateSettings.UserGridLongitudeOfPointOne.set(getActivity(), Integer.parseInt(value));
            }
            else if (preference == mLatitudePointTwoPref)
            {
                // Update latitude of point 2 value in the settings.
                CoordinateSettings.UserGridLatitudeOfPointTwo.set(getActivity(), Integer.parseInt(value));
            }
            else if (preference == mLongitudePointTwoPref)
            {
                // Update longitude of point 2 value in the settings.
                CoordinateSettings.UserGridLongitudeOfPointTwo.set(getActivity(), Integer.parseInt(value));
            }
            
            // Every summary is rebuilt from CoordinateSettings, not only the edited one, so the
            // displayed text reflects the clamped and rounded value rather than what was typed.
            updateUserGridParams();
            // Returning true lets the preference accept and persist the new value.
            return true;
        }
        // Reached only for null or empty text; false rejects the change.
        return false;
    }
    
    /**
     * Reads all fourteen stored parameters and writes a formatted summary onto each preference
     * field that is non-null. The stored settings, not the preference values, are the source shown
     * to the user.
     */
    private void updateUserGridParams()
    {
        // These values are what onPreferenceChange wrote, so doubles arrive already clamped and
        // rounded. The int angle values are passed unchanged to the formatters below.
        double falseEasting = CoordinateSettings.UserGridFalseEasting.get(getActivity());
        double falseNorthing = CoordinateSettings.UserGridFalseNorthing.get(getActivity());
        double scale = CoordinateSettings.UserGridScale.get(getActivity());
        int latitudeOfOrigin = CoordinateSettings.UserGridLatitudeOfOrigin.get(getActivity());
        int longitudeOfOrigin = CoordinateSettings.UserGridLongitudeOfOrigin.get(getActivity());
        int latitudeOfParallelOne = CoordinateSettings.UserGridLatitudeOfParallelOne.get(getActivity());
        int latitudeOfParallelTwo = CoordinateSettings.UserGridLatitudeOfParallelTwo.get(getActivity());
        int latitudeOfCentralPoint = CoordinateSettings.UserGridLatitudeOfCentralPoint.get(getActivity());
        int longitudeOfCentralPoint = CoordinateSettings.UserGridLongitudeOfCentralPoint.get(getActivity());
        double azimuthOfCenterLine = CoordinateSettings.UserGridAzimuthOfCenterLine.get(getActivity());
        int latitudeOfPointOne = CoordinateSettings.UserGridLatitudeOfPointOne.get(getActivity());
        int longitudeOfPointOne = CoordinateSettings.UserGridLongitudeOfPointOne.get(getActivity());
        int latitudeOfPointTwo = CoordinateSettings.UserGridLatitudeOfPointTwo.get(getActivity());
        int longitudeOfPointTwo = CoordinateSettings.UserGridLongitudeOfPointTwo.get(getActivity());
        // The unit label is appended directly after the number with no separator.
        String metersLabel = getResources().getString(R.string.unit_distance_abbrev_meters);
        
        // Update user grid projection parameters.
        if (mFalseEastingPref != null)
        {
            // Only a strictly positive value gets an explicit '+'. A negative value gets '-' from
            // DecimalFormat, and zero gets no sign. Example: 500000.0 gives "+00500000.0" followed
            // by the meters label. This DecimalFormat uses the default locale, so its decimal
            // separator can differ from the US-format rounding in onPreferenceChange.
            String summary = (falseEasting > 0 ? "+" : "") + 
                    new DecimalFormat("00000000.0").format(falseEasting) + metersLabel;
            mFalseEastingPref.setSummary(summary);
        }
        if (mFalseNorthingPref != null)
        {
            // Same sign and eight-integer-digit, one-decimal layout as false easting.
            String summary = (falseNorthing > 0 ? "+" : "") + 
                    new DecimalFormat("00000000.0").format(falseNorthing) + metersLabel;
            mFalseNorthingPref.setSummary(summary);
        }
        if (mScalePref != null)
        {
            // Scale has no unit label. Example: 0.9996 gives "+00.9996000".
            String summary = (scale > 0 ? "+" : "") + 
                    new DecimalFormat("00.0000000").format(scale);
            mScalePref.setSummary(summary);
        }
        if (mLatitudeOriginPref != null)
        {
            // Latitude-type values are rendered through latitudeToString and longitude-type values
            // through longitudeToString. Both interpret the stored int as a semicircle coordinate.
            mLatitudeOriginPref.setSummary(latitudeToString(latitudeOfOrigin));
        }
        if (mLongitudeOriginPref != null)
        {
            mLongitudeOriginPref.setSummary(longitudeToString(longitudeOfOrigin));
        }
        if (mLatitudeParallelOnePref != null)
        {
            mLatitudeParallelOnePref.setSummary(latitudeToString(latitudeOfParallelOne));
        }
        if (mLatitudeParallelTwoPref != null)
        {
            mLatitudeParallelTwoPref.setSummary(latitudeToString(latitudeOfParallelTwo));
        }
        if (mLatitudeCentralPointPref != null)
        {
            mLatitudeCentralPointPref.setSummary(latitudeToString(latitudeOfCentralPoint));
        }
        if (mLongitudeCentralPointPref != null)
        {
            mLongitudeCentralPointPref.setSummary(longitudeToString(longitudeOfCentralPoint));
        }
        if (mAzimuthCenterLinePref != null)
        {
            // Unlike the other doubles, the azimuth summary gets no '+' prefix and no unit.
            // Example: 45.1235 gives "045.1235".
            String summary = new DecimalFormat("000.0000").format(azimuthOfCenterLine);
            mAzimuthCenterLinePref.setSummary(summary);
        }
        if (mLatitudePointOnePref != null)
        {
            mLatitudePointOnePref.setSummary(latitudeToString(latitudeOfPointOne));
        }
        if (mLongitudePointOnePref != null)
        {
            mLongitudePointOnePref.setSummary(longitudeToString(longitudeOfPointOne));
        }
        if (mLatitudePointTwoPref != null)
        {
            mLatitudePointTwoPref.setSummary(latitudeToString(latitudeOfPointTwo));
        }
        if (mLongitudePointTwoPref != null)
        {
            mLongitudePointTwoPref.setSummary(longitudeToString(longitudeOfPointTwo));
        }
    }
    
    /**
     * Formats a single latitude by placing it in a SemiCirclePosition with longitude zero and
     * reading back only the latitude coordinate parts. The formatter is built once and then
     * reused.
     */
    private String latitudeToString(int lat)
    {
        if (mLatitudeFormat == null)
        {
            // The cast assumes the factory returns a DegreesFormat for GEO_LAT. createView is
            // called with the activity before the formatter is used, and only on first creation.
            mLatitudeFormat = (DegreesFormat)CoordinateFormatFactory.getCoordinateFormat(CoordinateSettings.CoordinateFormatType.GEO_LAT, null);
            mLatitudeFormat.createView(getActivity(), null);
        }
        // The longitude is fixed at zero because only the latitude part is formatted from this
        // position.
        mLatitudeFormat.setLocation(new SemiCirclePosition(lat, 0));
        // Turns the formatter's coordinate parts into a single display string for the latitude
        // type.
        return CoordinateFormatParser.formatCoordinates(mLatitudeFormat.getCoordinateParts(), CoordinateSettings.CoordinateFormatType.GEO_LAT);
    }
    
    /**
     * Mirror of latitudeToString for longitude: it builds its own cached formatter and sets the
     * latitude to zero.
     */
    private String longitudeToString(int lon)
    {
        if (mLongitudeFormat == null)
        {
            // The cast assumes the factory returns a DegreesFormat for GEO_LON. As with latitude,
            // the view is created once, on first use.
            mLongitudeFormat = (DegreesFormat)CoordinateFormatFactory.getCoordinateFormat(CoordinateSettings.CoordinateFormatType.GEO_LON, null);
            mLongitudeFormat.createView(getActivity(), null);
        }
        // The latitude is zero, and only the longitude parts are read back below.
        mLongitudeFormat.setLocation(new SemiCirclePosition(0, lon));
        return CoordinateFormatParser.formatCoordinates(mLongitudeFormat.getCoordinateParts(), CoordinateSettings.CoordinateFormatType.GEO_LON);
    }
}
