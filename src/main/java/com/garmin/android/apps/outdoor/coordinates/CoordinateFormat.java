/*
 * Base for a coordinate entry control tied to one CoordinateFormatType. Subclasses build the input
 * view and split or join its parts. This class converts between those parts and a
 * SemiCirclePosition through the Garmin service. Reading goes parts, then a formatted string, then
 * stringToPosition. Writing goes positionToString, then split parts, then initWithParts. It also
 * listens to text fields and spinners and forwards every edit to one CoordinateChangeListener. A
 * static table maps localized format labels to format types and is rebuilt whenever the default
 * locale changes.
 */
package com.garmin.android.apps.outdoor.coordinates;

import android.content.Context;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.apps.outdoor.views.widget.MaskedTextWatcher;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.service.ServiceManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class CoordinateFormat implements TextWatcher, AdapterView.OnItemSelectedListener,
        MaskedTextWatcher.DataEntryEventListener {

    public static final String COORDINATE_LATITUDE = "latitude";
    public static final String COORDINATE_LONGITUDE = "longitude";

    /**
     * Called after any text edit, spinner selection or cleared selection in the control.
     */
    public interface CoordinateChangeListener {
        public void onCoordinateValueChanged();
    }

    protected CoordinateChangeListener mListener;
    /**
     * Length of the last string returned by positionToString. It is set only in setLocation and
     * stays 0 until then.
     */
    protected int mCoordinateStringLen = 0;
    /**
     * Fixed at construction. Its ordinal is the format code sent to the service in both
     * directions.
     */
    protected CoordinateFormatType mFormat;

    public CoordinateFormat(CoordinateFormatType format, CoordinateChangeListener listener) {
        mListener = listener;
        mFormat = format;
    }

    public abstract String getCoordinateLabel();

    /**
     * Answer for the entries the subclass currently holds.
     */
    public abstract boolean isValid();

    /**
     * Supplies the parts that getLocation joins into one coordinate string.
     */
    public abstract String[] getCoordinateParts();

    /**
     * Adds the subclass's input widgets to the given layout.
     */
    public abstract void createView(Context ctxt, ViewGroup layout);

    /**
     * Fills the inputs from parts split out of a service-formatted string. setLocation calls it.
     */
    public abstract void initWithParts(String[] parts);

    public SemiCirclePosition getLocation() {
        String[] parts = getCoordinateParts();
        String coordStr = CoordinateFormatParser.formatCoordinates(parts, mFormat);
        SemiCirclePosition posn = null;
        try {
            // If the service throws, the error is logged and null is returned, so callers must
            // handle null.
            posn = ServiceManager.getService().stringToPosition(coordStr, mFormat.ordinal());
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return posn;
    }

    public void setLocation(SemiCirclePosition posn) {

        if (posn != null) {
            String coordStr = null;
            // Service errors are swallowed, and coordStr stays null. A null position, a failed
            // conversion or unsplittable text all leave the inputs unchanged.
            try {
                coordStr = ServiceManager.getService().positionToString(posn, mFormat.ordinal());
            } catch (RemoteException e) {
            } catch (GarminServiceException e) {
            }

            if (coordStr != null) {
                // The length is recorded even when the split below fails.
                mCoordinateStringLen = coordStr.length();
                String[] coords = CoordinateFormatParser.getCoordinateParts(coordStr, mFormat);

                if (coords != null) {
                    initWithParts(coords);
                }
            }
        }
    }

    // Implementation of TextWatcher.beforeTextChanged
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // Implementation of TextWatcher.onTextChanged
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Implementation of TextWatcher.afterTextChanged
    @Override
    public void afterTextChanged(Editable s) {
        // Only afterTextChanged notifies; the other two text callbacks do nothing, so the listener
        // fires once per edit.
        if (mListener != null) {
            // inform listener that something changed in our view
            mListener.onCoordinateValueChanged();
        }
    }

    // Implementation of AdapterView.OnItemSelectedListener.onItemSelected
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // inform listener that something changed in our view
            mListener.onCoordinateValueChanged();
        }
    }

    // Implementation of AdapterView.OnItemSelectedListener.onNothingSelected
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Losing the selection also counts as a change.
        if (mListener != null) {
            // inform listener that something changed in our view
            mListener.onCoordinateValueChanged();
        }
    }

    // Implementation of DataEntryEventListener.onInvalidCharacterEntered
    @Override
    public void onInvalidCharacterEntered(EditText edit, char c) {
    }

    /**
     * Shared static cache keyed by localized label, together with the locale it was built for. It
     * is filled by initCoordinateTypeMap.
     */
    public static Map<String, CoordinateFormatType> sCoordinateTypes;
    public static Locale sSavedLocale;

    public static CoordinateFormatType getCoordinateType(Context ctxt, String coordStr) {
        // The table is built on first use and rebuilt when the default locale differs from
        // sSavedLocale, because the keys come from localized strings. After a language switch, a
        // label in the old language returns GEO_INVALID.
        if (sCoordinateTypes == null || !Locale.getDefault().equals(sSavedLocale)) {
            initCoordinateTypeMap(ctxt);
        }

        // An unknown label maps to GEO_INVALID, not null.
        if (sCoordinateTypes.containsKey(coordStr)) {
            return sCoordinateTypes.get(coordStr);
        } else {
            return CoordinateFormatType.GEO_INVALID;
        }
    }

    public static Set<String> getCoordinateStrings(Context ctxt) {
        if (sCoordinateTypes == null || !Locale.getDefault().equals(sSavedLocale)) {
            initCoordinateTypeMap(ctxt);
        }

        // Returns a view of the current map's keys in insertion order. A later rebuild replaces
        // the map, so a set held from before keeps the old labels.
        return sCoordinateTypes.keySet();
    }

    public static String getCoordinateStringForType(Context ctxt, CoordinateFormatType format) {
        if (sCoordinateTypes == null || !Locale.getDefault().equals(sSavedLocale)) {
            initCoordinateTypeMap(ctxt);
        }

        // Linear search that returns the first label with this type.
        for (Map.Entry<String, CoordinateFormatType> e : sCoordinateTypes.entrySet()) {
            if (e.getValue() == format)
                return e.getKey();
        }

        // When no label maps to the type, for example GEO_INVALID, the degrees label is returned.
        return ctxt.getString(R.string.geo_deg);
    }

    private static void initCoordinateTypeMap(Context ctxt) {
        // The locale is recorded first, so later calls under the same locale reuse this map.
        sSavedLocale = Locale.getDefault();
        // LinkedHashMap keeps the order of the puts below, which is the order getCoordinateStrings
        // returns. If two resource strings share the same text, the later put replaces the earlier
        // type.
        sCoordinateTypes = new LinkedHashMap<String, CoordinateFormatType>();
        sCoordinateTypes.put(ctxt.getString(R.string.geo_deg), CoordinateFormatType.GEO_DEG);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_dm), CoordinateFormatType.GEO_DM);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_dms), CoordinateFormatType.GEO_DMS);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_bmn), CoordinateFormatType.GEO_BMN);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_bor), CoordinateFormatType.GEO_BOR);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_bng), CoordinateFormatType.GEO_BNG);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_dut), CoordinateFormatType.GEO_DUT);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_est97), CoordinateFormatType.GEO_EST97);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_kj27), CoordinateFormatType.GEO_KJ27);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_gk), CoordinateFormatType.GEO_GK);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_gbe), CoordinateFormatType.GEO_GBE);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_gbw), CoordinateFormatType.GEO_GBW);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_eov), CoordinateFormatType.GEO_EOV);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_isn93), CoordinateFormatType.GEO_ISN93);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_itm), CoordinateFormatType.GEO_ITM);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_ig), CoordinateFormatType.GEO_IG);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_iel), CoordinateFormatType.GEO_IEL);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_iil), CoordinateFormatType.GEO_IIL);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_isl), CoordinateFormatType.GEO_ISL);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_in0), CoordinateFormatType.GEO_IN0);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_i1a), CoordinateFormatType.GEO_I1A);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_i1b), CoordinateFormatType.GEO_I1B);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_i2a), CoordinateFormatType.GEO_I2A);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_i2b), CoordinateFormatType.GEO_I2B);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_i3a), CoordinateFormatType.GEO_I3A);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_i3b), CoordinateFormatType.GEO_I3B);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_i4a), CoordinateFormatType.GEO_I4A);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_i4b), CoordinateFormatType.GEO_I4B);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_lks), CoordinateFormatType.GEO_LKS);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_td), CoordinateFormatType.GEO_TD);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_mdh), CoordinateFormatType.GEO_MDH);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_mgrs), CoordinateFormatType.GEO_MGRS);
        sCoordinateTypes
                .put(ctxt.getString(R.string.geo_modrt90), CoordinateFormatType.GEO_MODRT90);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_nz), CoordinateFormatType.GEO_NZ);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_nztm), CoordinateFormatType.GEO_NZTM);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_ntf), CoordinateFormatType.GEO_NTF);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_qng), CoordinateFormatType.GEO_QNG);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_rgf), CoordinateFormatType.GEO_RGF);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_rt90), CoordinateFormatType.GEO_RT90);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_sa), CoordinateFormatType.GEO_SA);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_sui), CoordinateFormatType.GEO_SUI);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_sw99), CoordinateFormatType.GEO_SW99);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_t67), CoordinateFormatType.GEO_T67);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_usng), CoordinateFormatType.GEO_USNG);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_utm), CoordinateFormatType.GEO_UTM);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_wmr), CoordinateFormatType.GEO_WMR);
        sCoordinateTypes.put(ctxt.getString(R.string.geo_usr_grid), CoordinateFormatType.GEO_USR_GRID);
    }
}
