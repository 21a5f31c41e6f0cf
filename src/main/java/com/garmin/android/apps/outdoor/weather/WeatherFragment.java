/*
 * Shows the weather screen: a temperature taken from local broadcasts, a UV index from a device
 * sensor, and a pressure summary with a pressure plot. onCreateView must run first; it binds the
 * views and reads the saved plot type. onResume then selects the plot mode, registers the
 * broadcast receiver and the sensor listener, and starts a loop that restarts the plot loader
 * every 5000 ms. Each sensor event refreshes both the pressure summary and the UV display, and
 * onPause removes the receiver, the listener and the loop. The plot type is shared by the button
 * handlers, the pressure summary and the click handler, and is written back to its setting on
 * every change.
 */
package com.garmin.android.apps.outdoor.weather;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.elevationplot.ElevationPlotActivity;
import com.garmin.android.apps.outdoor.settings.AltimeterSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.settings.WeatherSettings;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationDataLoader;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationPlotView;
import com.garmin.android.gal.jni.TripComputerManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.PlotPoint;

/**
 * Weather Screen
 */
public class WeatherFragment extends
        Fragment implements
        SensorEventListener, 
        LoaderManager.LoaderCallbacks<PlotPoint[]>,
        View.OnClickListener {

    /**
     * Taken from the inflated view in onCreateView, so it is null before that and every method
     * that uses it depends on onCreateView having run.
     */
    protected Context mContext;
    private TextView mCurrentTemp;
    private TextView mCurrentTempUnit;
    private TextView mNoTempe;

    /**
     * The same id is passed to every restartLoader call, so each restart replaces the previous
     * plot loader instead of adding another.
     */
    private static final int LOADER_ID = 1;

    private SensorManager mSensorManager;
    private TextView mCurrentUVIndex;
    private ImageView mUvIndexRating;
    
    private ImageView mUvShelter, mUvClothing;

    /**
     * Twelve labels for UV index 0 through 11. The last label covers every value of 11 or more,
     * because updateUVIndex clamps the index to 11 first.
     */
    private String[] mUVValues = {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11+"
    };

    /**
     * Five circles that show the current index in the middle with two neighbours on each side.
     */
    private TextView[] mUVIndexCircle;
    private int mUVIndexCount;
    
    /**
     * Last raw reading from a TEMPERATURE broadcast, before UnitSettings converts it for display.
     */
    private float mTemperature = 0;
    
    private TextView mPressureSummary;
    private String mBaroString, mAmbientString;
    
    private Button mBarometerButton;
    private Button mAmbientButton;
    
    private ElevationPlotView mElevationPlotView = null;
    
    /**
     * Bound to the thread that constructs the fragment; the runnable below posts itself to it
     * again.
     */
    private Handler mUpdateHandler = new Handler();
    /**
     * Each run rebuilds the plot loader for the current plot mode, then schedules the next run
     * 5000 ms later. The loop keeps going until removeCallbacks runs in onPause or setPlotMode.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            getLoaderManager().restartLoader(LOADER_ID, null, WeatherFragment.this);
            mUpdateHandler.postDelayed(mUpdateRunnable, 5000);
        }
    };
    
    // Read pressure plot settings
    private WeatherSettings.PressurePlotType plotType;

    public WeatherFragment() {
        // Must be set before onCreateView sizes the circle array, and must stay 5 to match the
        // five circle ids bound there.
        mUVIndexCount = 5;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weather_fragment, container, false);
        mContext = view.getContext();

        mCurrentTemp = (TextView) view.findViewById(R.id.current_temperature);
        mCurrentTempUnit = (TextView) view.findViewById(R.id.current_temperature_unit);
        mNoTempe = (TextView) view.findViewById(R.id.temperature_status);

        mUvIndexRating = (ImageView) view.findViewById(R.id.uv_index_rating);
        mCurrentUVIndex = (TextView) view.findViewById(R.id.uv_index_value);
        mUVIndexCircle = new TextView[mUVIndexCount];
        mUVIndexCircle[0] = (TextView) view.findViewById(R.id.uv_index_value_lowest);
        mUVIndexCircle[1] = (TextView) view.findViewById(R.id.uv_index_value_lower);
        mUVIndexCircle[2] = (TextView) view.findViewById(R.id.uv_index_value_mid);
        mUVIndexCircle[3] = (TextView) view.findViewById(R.id.uv_index_value_higher);
        mUVIndexCircle[4] = (TextView) view.findViewById(R.id.uv_index_value_highest);

        mUvClothing = (ImageView) view.findViewById(R.id.uv_clothing);
        mUvShelter = (ImageView) view.findViewById(R.id.uv_shelter);
        
        mPressureSummary = (TextView) view.findViewById(R.id.summary_label);
        mBarometerButton = (Button) view.findViewById(R.id.baro_button);
        mAmbientButton = (Button) view.findViewById(R.id.ambient_button);

        // Read here so that onResume can restore the last chosen plot type.
        plotType = WeatherSettings.PressurePlotType.Setting.get(mContext);
        mElevationPlotView = (ElevationPlotView)view.findViewById(R.id.pressure_plot);

        // A tap on the plot goes to onClick, which opens the full plot screen for the current plot
        // type.
        mElevationPlotView.setOnClickListener(this);
        
        mBarometerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAltimeterBaro();
            }
        });
        mAmbientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAltimeterAmbient();
            }
        });
        
        // Both labels are cached once per view, so updateCurrentPressure does not look them up on
        // each sensor event.
        mBaroString = mContext.getResources().getString(R.string.barometric_pressure);
        mAmbientString = mContext.getResources().getString(R.string.ambient_pressure);
        
        return view;
    }
    
    /**
     * Fragment was resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // Restores the saved choice, falling back to barometric. Each branch also updates the
        // buttons, writes the setting back and switches the plot mode.
        switch(plotType) {
            case AMBIENT_PRESSURE:
                setAltimeterAmbient();
                break;
            case BAROMETRIC_PRESSURE:
            default:
                setAltimeterBaro();
        }

        // Register to receive temperature readings and status
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, 
                new IntentFilter("TEMPERATURE"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, 
                new IntentFilter("TEMPE_STATUS"));

        // Sensor events drive both the UV display and the pressure summary, so neither updates
        // while the fragment is paused.
        enableUvUpdates();
        
        // The scales are read again on each resume, so changes made to the altimeter plot settings
        // take effect here.
        mElevationPlotView.setHorizontalScale(
                AltimeterSettings.PressurePlot.TimeScaleSetting.get(mContext).doubleValue());
        mElevationPlotView.setVerticalScale(
                AltimeterSettings.PressurePlot.PressureScaleSetting.get(mContext).doubleValue());
        
        // Starts the reload loop; the first run happens on a later pass of the handler, not inside
        // onResume.
        mUpdateHandler.post(mUpdateRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // Unregister since the activity is paused.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        
        disableUvUpdates();
        
        // Stops any pending reload, so no loader restart is scheduled while the fragment is
        // paused.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);

    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it cancels the pending run, switches the
     * mode and posts a fresh run, so the next loader is built for the new mode and the 5000 ms
     * timing starts over.
     */
    public void setPlotMode(ElevationPlotView.PlotViewMode plotMode) {
        if(plotMode != mElevationPlotView.getPlotViewMode()) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            
            mElevationPlotView.setPlotViewMode(plotMode);

            mUpdateHandler.post(mUpdateRunnable);
        }
    }

    /**
     * Enable UV Index updating.
     */
    private void enableUvUpdates() {

        // Needs an attached activity, and the manager is fetched again on each resume.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Device-specific UV index sensor type
        Sensor sensor = mSensorManager.getDefaultSensor(100);
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Disable UV Index updating.
     */
    private void disableUvUpdates() {
        // Removes this listener from every sensor it was registered on.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The pressure summary and the UV display refresh only when platform services are
        // available, at whatever rate the UV sensor delivers events.
        if (OutdoorApplication.isGarminOsAvailable()) {
            updateCurrentPressure();
            // Rounds the first sensor value to the nearest whole index, halves going up: 5.5
            // becomes 6 and 5.4 becomes 5.
            int uvi = Math.round(event.values[0]);
            updateUVIndex(uvi);
        }
    }
    
    /**
     * Saves the setting before switching the plot mode, so later calls to updateCurrentPressure
     * read the new choice.
     */
    private void setAltimeterBaro() {
        mBarometerButton.setSelected(true);
        mAmbientButton.setSelected(false);
        plotType = WeatherSettings.PressurePlotType.BAROMETRIC_PRESSURE;
        WeatherSettings.PressurePlotType.Setting.set(mContext, WeatherSettings.PressurePlotType.BAROMETRIC_PRESSURE);
        setPlotMode(ElevationPlotView.PlotViewMode.PRESSURE_BAROMETRIC);
    }
    
    /**
     * Mirror of setAltimeterBaro for ambient pressure: it flips the button selection, updates the
     * field and setting, then changes the plot mode.
     */
    private void setAltimeterAmbient() {
        mBarometerButton.setSelected(false);
        mAmbientButton.setSelected(true);
        plotType = WeatherSettings.PressurePlotType.AMBIENT_PRESSURE;
        WeatherSettings.PressurePlotType.Setting.set(mContext, WeatherSettings.PressurePlotType.AMBIENT_PRESSURE);
        setPlotMode(ElevationPlotView.PlotViewMode.PRESSURE_AMBIENT);
    }

    /**
     * Reads the plot type from the setting again and shows the matching pressure. If the service
     * call throws, the stack trace is printed, the sentinel value remains and the summary shows
     * dashes.
     */
    private void updateCurrentPressure() {
        // 9.9E24F marks an invalid data field value
        float normalizedPressure = 9.9E24F;
        plotType = WeatherSettings.PressurePlotType.Setting.get(mContext);

        switch (plotType) {
        case AMBIENT_PRESSURE:
            try {
                normalizedPressure = TripComputerManager
                        .getAmbientPressureDataFieldValue();
            } catch (GarminServiceException e) {
                e.printStackTrace();
            }
            if (normalizedPressure != 9.9E24F) {
                // "%4.0f" pads to four characters with no decimals: a converted 1013.25 shows as
                // "1013" and 987.6 shows as " 988".
                mPressureSummary.setText(mAmbientString
                        + ": "
                        + String.format("%4.0f", UnitSettings.toPressure(
                                normalizedPressure, mContext))
                        + UnitSettings.getPressureUnitStringAbbrev(mContext));
            } else {
                mPressureSummary.setText(mAmbientString + ": ---- ");
            }
            break;
        case BAROMETRIC_PRESSURE:
            try {
                normalizedPressure = TripComputerManager
                        .getNormalizedPressureDataFieldValue();
            } catch (GarminServiceException e) {
                e.printStackTrace();
            }
            if (normalizedPressure != 9.9E24F) {
                mPressureSummary.setText(mBaroString
                        + ": "
                        + String.format("%4.0f", UnitSettings.toPressure(
                                normalizedPressure, mContext))
                        + UnitSettings.getPressureUnitStringAbbrev(mContext));
            } else {
                mPressureSummary.setText(mBaroString + ": ---- ");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Update the UVI and the UV circles.
     *
     * @param uvIndex
     */
    private void updateUVIndex(int uvIndex) {

        // Clamps only the top end; an index below 0 is handled by the wrap-around further down.
        if (uvIndex > 11) {
            uvIndex = 11;
        }

        int currentIndex;

        for (int i = 0; i < mUVIndexCount; i++) {
            // The window runs from uvIndex - 2 to uvIndex + 2 and wraps modulo 12. For uvIndex 4
            // it shows 2..6. For 11 the last two entries wrap to "0" and "1".
            currentIndex = (uvIndex - 2 + i) % mUVValues.length;

            // In Java the result of % takes the sign of the dividend, so -2 % 12 is -2. Adding 12
            // gives 10, so for uvIndex 0 the circles read 10, 11+, 0, 1, 2.
            if (currentIndex < 0) {
                currentIndex = currentIndex + mUVValues.length;
            }
            mUVIndexCircle[i].setText(mUVValues[currentIndex]);

        }

        // The bands are: 11 is extreme, 8 to 10 very high, 6 and 7 high, 3 to 5 moderate, and
        // everything below 3, including negatives, low.
        if (uvIndex >= 11) {
            mUvIndexRating.setImageResource(R.drawable.uv_index_rating_extreme);
            mCurrentUVIndex.setText(R.string.uv_index_extreme);
            mCurrentUVIndex.setTextColor(getResources().getColor(R.color.uv_index_extreme));
        }
        else if (uvIndex >= 8) {
            mUvIndexRating.setImageResource(R.drawable.uv_index_rating_very_high);
            mCurrentUVIndex.setText(R.string.uv_index_very_high);
            mCurrentUVIndex.setTextColor(getResources().getColor(R.color.uv_index_very_high));
        }
        else if (uvIndex >= 6) {
            mUvIndexRating.setImageResource(R.drawable.uv_index_rating_high);
            mCurrentUVIndex.setText(R.string.uv_index_high);
            mCurrentUVIndex.setTextColor(getResources().getColor(R.color.uv_index_high));
        }
        else if (uvIndex >= 3) {
            mUvIndexRating.setImageResource(R.drawable.uv_index_rating_moderate);
            mCurrentUVIndex.setText(R.string.uv_index_moderate);
            mCurrentUVIndex.setTextColor(getResources().getColor(R.color.uv_index_moderate));
        } else{
            mUvIndexRating.setImageResource(R.drawable.uv_index_rating_low);
            mCurrentUVIndex.setText(R.string.uv_index_low);
            mCurrentUVIndex.setTextColor(getResources().getColor(R.color.uv_index_low));
        }

        // The clothing icon shows from 3 upward and is hidden below 3. The shelter icon is hidden
        // from 3 to 7 and shows from 8 upward.
        if (uvIndex >= 1) {
            mUvClothing.setVisibility(View.GONE);
            if (uvIndex >= 3) {
                mUvClothing.setVisibility(View.VISIBLE);
                mUvShelter.setVisibility(View.GONE);
                if (uvIndex >= 8) {
                    mUvShelter.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mUvClothing.setVisibility(View.GONE);
        }
    }
    
    /**
     * Handler of incoming temperature broadcasts.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            if (intent.getAction().equals("TEMPERATURE")) {
                
                // Falls back to 0 when the broadcast has no such extra.
                mTemperature = intent.getFloatExtra("TEMPERATURE", 0);
                
                mCurrentTempUnit.setText(UnitSettings.getTemperatureUnitString(mContext));
                // Rounds to whole degrees after unit conversion, so 21.6 shows as "22".
                mCurrentTemp.setText(String.format("%1.0f",
                        UnitSettings.toTemperature(mTemperature, mContext)));
                
                mCurrentTemp.setVisibility(View.VISIBLE);
                mCurrentTempUnit.setVisibility(View.VISIBLE);
                mNoTempe.setVisibility(View.GONE);
            }else if(intent.getAction().equals("TEMPE_STATUS")) {
                String tempeStauts = intent.getStringExtra("TEMPE_STATUS");
                if(!tempeStauts.equals("Tracking")) {
                    mCurrentTemp.setVisibility(View.GONE);
                    mCurrentTempUnit.setVisibility(View.GONE);
                    mNoTempe.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /* ************************************************************************
     * Pressure Plot Data Loader
     * ********************
     */
    
    @Override
    public Loader<PlotPoint[]> onCreateLoader(int id, Bundle args) {
        // Because each loop run calls restartLoader, a new loader is built every 5000 ms with the
        // plot mode current at that moment.
        return new ElevationDataLoader(getActivity(), mElevationPlotView.getPlotViewMode(), -1);
    }

    @Override
    public void onLoaderReset(Loader<PlotPoint[]> loader) {
    }

    @Override
    public void onLoadFinished(Loader<PlotPoint[]> loader, PlotPoint[] data) {
        // Replaces the plot's data with whatever the latest loader delivered.
        mElevationPlotView.setPlotData(data);
    }

    @Override
    public void onClick(View view) {
        // Only the plot is wired to this listener; the two buttons have their own handlers.
        if (view == mElevationPlotView) {
            final Context context = getActivity();
            Intent startIntent = new Intent(context, ElevationPlotActivity.class);
            // Sends the ordinal of the matching altimeter plot type. The receiving screen has to
            // map the int back by position, so reordering that enum changes what is opened.
            switch(plotType) {
                case AMBIENT_PRESSURE:
                    startIntent.putExtra("extra_plot_type",
                            AltimeterSettings.PlotType.AMBIENT_PRESSURE.ordinal());
                    break;
                case BAROMETRIC_PRESSURE:
                    startIntent.putExtra("extra_plot_type",
                            AltimeterSettings.PlotType.BAROMETRIC_PRESSURE.ordinal());
                    break;
                default:
                    break;
            }
            context.startActivity(startIntent);
        }
    }
}
