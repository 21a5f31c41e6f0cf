/*
 * A button whose click opens a modal list popup of scale choices. The choices come from a fixed
 * snap-value array picked by the selection mode and, for elevation, pressure and distance, by the
 * current unit setting. Picking an item notifies the listener and stores the value, clamped
 * between the array's first and last entries. The button text shows the scale formatted for the
 * mode. Mode, scale and visibility are saved to a Bundle along with the superclass state, and on
 * restore the mode is applied before the scale so the clamp uses the right array.
 */
package com.garmin.android.apps.outdoor.elevationplot;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.settings.AltimeterSettings;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.util.Time;

/**
 *
 * Provides a view that looks like a button but launches a popup menu when clicked to allow
 * the user to choose a new scale for the plot.
 *
 */
public class PlotScaleSpinner extends Button implements View.OnClickListener {

    /**
     * Rebuilt on each click, with a new adapter each time.
     */
    private ListPopupWindow mPlotScalePopup = null;
    private OnPlotScaleSelectedListener mListener = null;
    private SelectionMode mSelectionMode = SelectionMode.DISTANCE;
    /**
     * Starts at 1 in DISTANCE mode and is only clamped when setScale runs.
     */
    private double mScale = 1;

    private static final String SAVED_STATE_PARCELABLE = "parcelable";
    private static final String SAVED_STATE_MODE = "mode";
    private static final String SAVED_STATE_VALUE = "value";
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String SAVED_STATE_VISIBILITY = "visibility";
    
    //===========================
    // Public Types
    //===========================
    
    public enum SelectionMode {
        
        ELEVATION,
        PRESSURE,
        DISTANCE,
        TIME_FOR_PRESSURE,
        TIME_FOR_ELEVATION;
    }

    public interface OnPlotScaleSelectedListener {

        void onPlotScaleSelected(PlotScaleSpinner spinner, double scale);
    }

    public PlotScaleSpinner(Context context) {
        this(context, null);
    }

    public PlotScaleSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlotScaleSpinner(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // The view is its own click listener, so every click goes to onClick.
        setOnClickListener(this);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable savedInstanceState) {

        // The cast expects the Bundle produced by onSaveInstanceState.
        final Bundle state = (Bundle) savedInstanceState;
        if (state != null) {

            if (state.containsKey(SAVED_STATE_PARCELABLE)) {
                super.onRestoreInstanceState(state.getParcelable(SAVED_STATE_PARCELABLE));
            }

            // The mode is set before the scale so setScale clamps against the restored mode's
            // array. Visibility is restored under the same check.
            if (state.containsKey(SAVED_STATE_MODE) && state.containsKey(SAVED_STATE_VALUE)) {
                // The mode is restored by ordinal, so it depends on the SelectionMode declaration
                // order.
                setSelectionMode(SelectionMode.values()[state.getInt(SAVED_STATE_MODE)]);
                setScale(state.getDouble(SAVED_STATE_VALUE));
                setVisibility(state.getInt(SAVED_STATE_VISIBILITY));
            }
        }
    }

    @Override
    public Bundle onSaveInstanceState() {

        final Bundle state = new Bundle();
        final Parcelable superState = super.onSaveInstanceState();

        if (superState != null) {
            state.putParcelable(SAVED_STATE_PARCELABLE, superState);
        }

        state.putInt(SAVED_STATE_MODE, mSelectionMode.ordinal());
        state.putDouble(SAVED_STATE_VALUE, mScale);
        state.putInt(SAVED_STATE_VISIBILITY, getVisibility());

        return state;
    }

    @Override
    public void onClick(View view) {

        final Context context = getContext();

        // Because the popup and adapter are rebuilt here, the list reflects the mode and unit
        // settings at the moment of the click.
        mPlotScalePopup = new ListPopupWindow(context);
        mPlotScalePopup.setAnchorView(this);
        mPlotScalePopup.setModal(true);
        mPlotScalePopup.setAdapter(new PlotScaleAdapter());
        mPlotScalePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final PlotScaleAdapter adapter = (PlotScaleAdapter)parent.getAdapter();

                // The adapter's items are Double entries from getArray, unboxed here.
                final double newScale = (Double)adapter.getItem(position);
                // Without a listener, a pick neither notifies anyone nor changes the scale, but
                // the popup is still dismissed. The listener runs before setScale, so getScale
                // still returns the old value during the callback.
                if (mListener != null) {

                    // Notify the listener and set our new value.
                    mListener.onPlotScaleSelected(PlotScaleSpinner.this, newScale);
                    setScale(newScale);
                }

                mPlotScalePopup.dismiss();
            }

        });

        mPlotScalePopup.show();
    }

    public void setOnPlotScaleSelectedListener(OnPlotScaleSelectedListener listener) {

        mListener = listener;
    }

    public void setSelectionMode(SelectionMode selectionMode) {

        mSelectionMode = selectionMode;
        // Only the text is refreshed. mScale is not clamped to the new mode's range until setScale
        // is called.
        setText(getFormattedString(mScale));
    }

    public double getScale() {
        return mScale;
    }

    public void setScale(double scale) {

        // Clamps to the current array's range. For example, with an array running from 1 to 5, a
        // scale of 10 becomes max(1, min(5, 10)) = 5, and 0.5 becomes 1.
        mScale = Math.max(getMinScale(), Math.min(getMaxScale(), scale));
        setText(getFormattedString(mScale));
    }
    
    /**
     * Get the plot scale choice for an index in the array.
     * 
     * @param index The index of the choice.
     * @return The scale choice.
     */
    public double getScaleOptionAt(final int index) {
        
        // The index is not checked, so it must lie within the current array.
        final Double[] array = getArray();
        
        return array[index];
    }
    
    /**
     * @return The max scale allowed.
     */
    public double getMaxScale() {
        
        final Double[] array = getArray();
        
        // Treated as the maximum, so the clamp in setScale expects the array's smallest value
        // first and largest last.
        return array[array.length - 1];
    }
    
    /**
     * @return The minimum scale allowed.
     */
    public double getMinScale() {
        
        final Double[] array = getArray();
        
        return array[0];
    }

    /**
     * Picks the array by mode and then by unit setting. The two time modes use fixed arrays
     * regardless of units. Returns null when no case matches, and callers index the result
     * directly.
     */
    private Double[] getArray() {

        if(mSelectionMode == SelectionMode.ELEVATION) {
            switch (UnitSettings.Elevation.Setting.get(getContext())) {
                case Feet:
                    return AltimeterSettings.ElevationPlot.SnapValuesFeet;
                case Meters:
                    return AltimeterSettings.ElevationPlot.SnapValuesMeters;
                default:
                    break;
            }
        } else if (mSelectionMode == SelectionMode.PRESSURE) {
            switch (SettingsManager.getPressureUnits(getContext())) {

                case InHg:
                    return AltimeterSettings.PressurePlot.SnapValuesInchesHg;
                case MmHg:
                    return AltimeterSettings.PressurePlot.SnapValuesMillimetersHg;
                case Millibars:
                    return AltimeterSettings.PressurePlot.SnapValuesMillibars;
                case Hectopascals:
                    return AltimeterSettings.PressurePlot.SnapValuesHectopascals;
                default:
                    break;
            }
        } else if (mSelectionMode == SelectionMode.DISTANCE) {
            switch (UnitSettings.Distance.Setting.get(getContext())) {
                case NauticalImperial:
                    return AltimeterSettings.ElevationPlot.SnapValuesNauticalImperial;
                case NauticalMetric:
                    return AltimeterSettings.ElevationPlot.SnapValuesNauticalMetric;
                case Statute:
                    return AltimeterSettings.ElevationPlot.SnapValuesStatute;
                case Metric:
                    return AltimeterSettings.ElevationPlot.SnapValuesMetric;
                case Yards:
                    return AltimeterSettings.ElevationPlot.SnapValuesYards;
                default:
                    break;
            }
        } else if (mSelectionMode == SelectionMode.TIME_FOR_ELEVATION) {
            return AltimeterSettings.ElevationPlot.SnapValuesTime;
        } else if (mSelectionMode == SelectionMode.TIME_FOR_PRESSURE) {
            return AltimeterSettings.PressurePlot.SnapValuesTime;
        }

        return null;
    }

    private String getFormattedString(double value) {

        String result;

        switch (mSelectionMode) {
            case ELEVATION:
                result = UnitSettings.toElevationString(getContext(), (float) value);
                break;
            case PRESSURE:
                // The scale is divided by 1000 before pressure formatting; for example, 2000 is
                // passed as 2.0.
                result = UnitSettings.toPressureString(getContext(), (float) value / 1000f);
                break;
            case DISTANCE:
                result = UnitSettings.toDistanceString(getContext(), (float) value);
                break;
            // Both time modes share one format. For example, 3600000 ms (one hour) is shown in
            // minutes, and 7200000 ms is shown in hours.
            case TIME_FOR_ELEVATION:
            case TIME_FOR_PRESSURE:
                // Above 1.5 hours (in milliseconds) show hours, otherwise minutes.
                result = value > 5.4E06 ? Time.formatDecimalHours((long) value) : Time.formatDecimalMinutes((long)value);
                break;
            default:
                result = "????";
                break;
        }

        return result;
    }

    /**
     * Adapter for values in plot.
     */
    private class PlotScaleAdapter extends BaseAdapter {

        public int getCount() {
            // Calls getArray on every use, so the count and items follow the current mode and unit
            // setting.
            return getArray().length;
        }

        public Object getItem(int position) {
            return getArray()[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses convertView when given. The styling is reapplied on each call so every row
            // matches the button's text size and default text colour.
            final TextView view = convertView == null ? new TextView(getContext()) : (TextView)convertView;

            view.setBackgroundColor(Color.TRANSPARENT);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
            view.setPadding(5, 5, 5, 5);
            view.setTextColor(getTextColors().getDefaultColor());
            view.setText(getFormattedString((Double)getItem(position)));

            return view;
        }

    }
}
