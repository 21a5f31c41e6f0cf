/*
 * Hosts an elevation plot fragment and routes options-menu, back-key and plot-type dialog events
 * to it. createFragment takes a plot type passed as an intent-extra ordinal and writes it to the
 * stored altimeter setting before building the fragment. onResume re-reads the current fragment
 * into mFragment, and the menu, dialog and back handlers then call that fragment. The options menu
 * shows the map action only while a point is selected and the lock/unlock action otherwise.
 * Choosing a new plot type stores the setting and maps it to a plot view mode on the fragment.
 */
package com.garmin.android.apps.outdoor.elevationplot;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.apps.outdoor.settings.AltimeterCalibrationDialogFragment;
import com.garmin.android.apps.outdoor.settings.AltimeterPlotTypeDialogFragment;
import com.garmin.android.apps.outdoor.settings.AltimeterSettings;
import com.garmin.android.apps.outdoor.settings.AltimeterSettingsActivity;
import com.garmin.android.apps.outdoor.tripcomputer.TripComputerActivity;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationPlotView;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.objs.PlotPoint;
import com.garmin.android.gal.objs.SearchResult;

public class ElevationPlotActivity extends AbstractFragmentActivity implements AltimeterPlotTypeDialogFragment.AltimeterPlotTypeDialogListener {
    
    /**
     * Intent extra key holding an AltimeterSettings.PlotType ordinal, read only in createFragment.
     */
    public static final String EXTRA_PLOT_TYPE = "extra_plot_type";
    
    //===========================
    // Private Variables
    //===========================
    
    private ElevationPlotFragment mFragment = null;
    
    //===========================
    // Protected Methods
    //===========================

    @Override
    protected Fragment createFragment() {
        
        // Configure the plot.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A default of -1 marks the extra as absent.
            final int plotTypeOrdinal = extras.getInt(EXTRA_PLOT_TYPE, -1);
            // The range check drops ordinals that are not valid indices into values(). For
            // example, an ordinal equal to values().length fails the check, and the stored setting
            // keeps its previous value.
            if (plotTypeOrdinal != -1 && plotTypeOrdinal >= 0 && plotTypeOrdinal < AltimeterSettings.PlotType.values().length) {
                // The setting is written before the fragment is created and returned.
                AltimeterSettings.PlotType.Setting.set(this, AltimeterSettings.PlotType.values()[plotTypeOrdinal]);
            }
        }

        mFragment = new ElevationPlotFragment();
        return mFragment;
    }
    
    //===========================
    // Activity Methods
    //===========================
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Get the instance of the fragment.
        mFragment = (ElevationPlotFragment)getCurrentFragment();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.elevationplot, menu);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem viewMapItem = menu.findItem(R.id.view_map);
        // Visible only with a selected point, while the lock item below is visible only without
        // one, so at most one of the two shows at a time.
        viewMapItem.setVisible(mFragment.getSelectedPoint() != null);

        final MenuItem lockItem = menu.findItem(R.id.lock_data_fields);
        lockItem.setVisible(mFragment.getSelectedPoint() ==  null);
        // The title reflects the current lock state, so the same item serves as both lock and
        // unlock.
        lockItem.setTitle(mFragment.areDataFieldsLocked() ? R.string.tripcomputer_menu_unlock_data_panels : R.string.tripcomputer_menu_lock_data_panels);

        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.view_map:

                final PlotPoint selectedPoint = mFragment.getSelectedPoint();
                // The map is not opened in either pressure view mode, even when a point is
                // selected.
                if(selectedPoint != null && mFragment.getPlotViewMode() != ElevationPlotView.PlotViewMode.PRESSURE_AMBIENT
                        && mFragment.getPlotViewMode() != ElevationPlotView.PlotViewMode.PRESSURE_BAROMETRIC) {
                    
                    final Place selectedPlace = new SearchResult();
                    // The point's latitude and longitude are converted from semicircle units with
                    // SemicircleMath and set on a SearchResult, which is then passed on as a
                    // Place.
                    final double lat = SemicircleMath.semicircleToDecmal(selectedPoint.getLatitude());
                    final double lon = SemicircleMath.semicircleToDecmal(selectedPoint.getLongitude());
                    
                    selectedPlace.setLat(lat);
                    selectedPlace.setLon(lon);
                    
                    LocationReviewManager.showPlace(this, selectedPlace);
                }
                
                break;
                
            case R.id.change_plot_type:

                // Change the plot type.
                final AltimeterPlotTypeDialogFragment newDialog = new AltimeterPlotTypeDialogFragment();
                
                final Bundle newArgs = new Bundle();
                // This activity implements the dialog's listener interface, whose callback is
                // onAltimeterPlotTypeDialogResult below.
                newArgs.putBoolean("show_radio_buttons", true);
                newDialog.setArguments(newArgs);
                
                newDialog.show(getFragmentManager(), AltimeterPlotTypeDialogFragment.TAG);
                
                break;

            case R.id.reset:
    
                // Reset the altimeter.
                final TripComputerActivity.ConfirmationDialogFragment confirmation = new TripComputerActivity.ConfirmationDialogFragment();

                confirmation.show(getFragmentManager(), "confirmationDialog");
                break;
                
            case R.id.calibrate:
                
                // Open the calibrate dialog.
                final AltimeterCalibrationDialogFragment calibrateFrag = new AltimeterCalibrationDialogFragment();
                
                calibrateFrag.show(getFragmentManager(), AltimeterCalibrationDialogFragment.TAG);
                
                break;
                
            case R.id.settings:
                
                // Open the settings activity.
                final Intent settingsIntent = new Intent(this, AltimeterSettingsActivity.class);
                
                startActivity(settingsIntent);

                break;

            case R.id.lock_data_fields:
                // Flips the current lock state. The menu title changes the next time
                // onPrepareOptionsMenu runs.
                mFragment.setDataFieldsLocked(!mFragment.areDataFieldsLocked());
                break;

        }
        
        // Every item, handled here or not, is still passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAltimeterPlotTypeDialogResult(AltimeterSettings.PlotType plotType) {
        // Ignore a missing or unchanged plot type.
        if (plotType == null || plotType == AltimeterSettings.PlotType.Setting.get(this)) {
            return;
        }

        // The new type is stored before the view mode is chosen, so a repeat of the same type is
        // caught by the equality check above.
        AltimeterSettings.PlotType.Setting.set(this, plotType);

        // Set the mode on the plot view.
        ElevationPlotView.PlotViewMode plotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV;
        // The default case falls through to ELEVATION_DISTANCE, so any type not listed gets the
        // distance-with-navigation mode.
        switch (plotType) {
            default:
            case ELEVATION_DISTANCE:
                plotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV;
                break;
            case ELEVATION_TIME:
                plotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_TIME_CURRENT_TRACK;
                break;
            case AMBIENT_PRESSURE:
                plotViewMode = ElevationPlotView.PlotViewMode.PRESSURE_AMBIENT;
                break;
            case BAROMETRIC_PRESSURE:
                plotViewMode = ElevationPlotView.PlotViewMode.PRESSURE_BAROMETRIC;
                break;
        }

        mFragment.setPlotViewMode(plotViewMode, -1);
    }

    @Override
    public void onBackPressed() {

        // Back unwinds state in steps: it first clears a selected point, then re-centres a moved
        // plot, and only then leaves. For example, with a point selected on a panned plot, the
        // first press clears the point, the second re-centres, and the third exits.
        if (mFragment.getSelectedPoint() != null) {
            mFragment.setSelectedPoint(null);
        } else if (mFragment.hasMoved()) {
            mFragment.reCenter();
        } else {
            super.onBackPressed();
        }
    }

}
