/*
 * Hosts a summary plot and a detail plot of elevation or pressure, two scale spinners, a
 * date/time/value readout for the selected point and, when stand-alone, two user-chosen data field
 * panels. onCreateView takes the mode and track-or-route id from the arguments, or from
 * AltimeterSettings when there are none. onResume applies them through setPlotViewMode and starts
 * mUpdateRunnable, which restarts the loader every 5000 ms until onPause. Each load builds an
 * ElevationDataLoader from the current mode and id, and onLoadFinished gives the same points to
 * both plots and restores any saved center or selection. Scale changes from the detail plot or the
 * spinners are written to mode-specific settings and mirrored in the summary plot's detail window.
 */
package com.garmin.android.apps.outdoor.elevationplot;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.AltimeterSettings;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.tripcomputer.IPanelCellView;
import com.garmin.android.apps.outdoor.tripcomputer.PanelCellView;
import com.garmin.android.apps.outdoor.tripcomputer.PanelViewFactory;
import com.garmin.android.apps.outdoor.tripcomputer.PanelViewSelectionActivity;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationDataLoader;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationPlotView;
import com.garmin.android.gal.jni.RouteManager;
import com.garmin.android.gal.jni.TrackManager;
import com.garmin.android.gal.objs.PlotPoint;

/** 
 * Embeddable elevation plot + data field
 */
public class ElevationPlotFragment extends Fragment implements
		ElevationPlotView.OnPointSelectedListener,
		ElevationPlotView.OnPlotScaleChangedListener,
		PlotScaleSpinner.OnPlotScaleSelectedListener,
		View.OnClickListener,
		LoaderManager.LoaderCallbacks<PlotPoint[]>
{
    /**
     * Keys read from getArguments() in onCreateView. The id is an int where -1, the default, means
     * no saved track or route. The mode is stored as an ordinal of ElevationPlotView.PlotViewMode.
     */
    public static final String ARG_TRACK_OR_ROUTE_ID = "route_track_index";
    public static final String ARG_PLOT_VIEW_MODE    = "plot_view_mode";
    /**
     * When arguments exist but lack this key the fragment counts as embedded; with no arguments at
     * all it runs stand-alone.
     */
    public static final String ARG_IS_EMBEDDED       = "embedded";
    
    /**
     * The only loader this fragment uses. Restarting it under this id replaces the previous load,
     * so each refresh builds a new ElevationDataLoader.
     */
    private static final int LOADER_ID = 1; 
	
	// Data fields
    private LinearLayout  mDataFields              = null;
    /**
     * Holders that the data field panel views are swapped into; a panel is rebuilt in place when
     * the user picks a different field.
     */
    private RelativeLayout mFirstDataFieldContainer  = null;
    private RelativeLayout mSecondDataFieldContainer = null;
	/**
	 * Clickable root (R.id.panel_layout) inside each panel. These stay null in embedded mode, and
	 * their clickable state doubles as the lock flag that areDataFieldsLocked reads.
	 */
	private RelativeLayout mFirstDataField           = null;
	private RelativeLayout mSecondDataField          = null;
	/**
	 * Records which field opened PanelViewSelectionActivity, so onActivityResult knows which slot
	 * to replace; cleared after an OK result.
	 */
	private RelativeLayout mClickedDataField         = null;
	
	/**
	 * Readout for the selected point; setSelectedPoint fills it, or shows no_data when nothing is
	 * selected.
	 */
	private TextView mDateTextView       = null;
	private TextView mTimeTextView       = null;
	private TextView mValueTitleTextView = null;
	private TextView mValueTextView      = null;
	
	// Zoom Buttons
	private TextView            mSummaryLabel       = null;
	private ElevationPlotView   mSummaryPlotView    = null;
	private ElevationPlotView   mDetailPlotView     = null;
	private PlotScaleSpinner    mHorizontalSpinner  = null;
	private PlotScaleSpinner    mVerticalSpinner    = null;
	
	// Plot view variables
	private boolean  mDataFieldsVisible     = true;
	/**
	 * Center and selection captured in onResume before setPlotViewMode clears them, then reapplied
	 * once by the next onLoadFinished and set back to null.
	 */
	private double[] mReCenterPoint         = null;
	private PlotPoint     mReSelectPoint          = null;
	/**
	 * -1 means no saved track or route; for saved modes the id chooses which one is loaded and
	 * named.
	 */
	private int mTrackOrRouteId;
	
	private ElevationPlotView.PlotViewMode mPlotViewMode;
	
	/**
	 * False when stand-alone; the full layout, the data field panels and the persisted plot type
	 * are used only in that case.
	 */
	private boolean  mEmbedded              = true;
	
	/**
	 * Set once the user zooms, scrolls or selects a point. While it is false, every load resets
	 * the detail plot's center with null.
	 */
	private boolean  mHasMoved              = false;

    /**
     * Created at field initialization, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler  mUpdateHandler         = new Handler();
    
    /**
     * Reloads the plot data and reposts itself, giving a refresh every 5000 ms until onPause or
     * setPlotViewMode removes it.
     */
    private Runnable mUpdateRunnable = new Runnable() {
		
		@Override
		public void run() {
		    // restartLoader discards the old loader, so onCreateLoader runs again with the mode
		    // and id current at this moment.
		    getLoaderManager().restartLoader(LOADER_ID, null, ElevationPlotFragment.this);
		    mUpdateHandler.postDelayed(mUpdateRunnable, 5000);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    // Initialize variables based on whether or not this is a sub-fragment or a stand-alone    
	    Bundle arguments = getArguments();
        if (arguments != null) {    
            mEmbedded = arguments.getBoolean(ARG_IS_EMBEDDED, true);
            // A missing key gives the current-track-and-nav mode. A stored ordinal outside
            // values() throws ArrayIndexOutOfBoundsException.
            mPlotViewMode = ElevationPlotView.PlotViewMode.values()[arguments.getInt(ARG_PLOT_VIEW_MODE, ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV.ordinal())];
            
            // Persist this selected plot mode in settings
            if ( !mEmbedded ) 
            {
                // Only stand-alone use records the mode. Saved-track and saved-route modes are
                // stored as their plot type without the id; onResume keeps them while an id is set.
                switch ( mPlotViewMode )
                {
                    case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
                    case ELEVATION_DISTANCE_CURRENT_TRACK:
                    case ELEVATION_DISTANCE_SAVED_TRACK:
                    case ELEVATION_DISTANCE_SAVED_ROUTE:
                        // All four distance modes collapse into one stored type, so a later
                        // stand-alone start without arguments restores only
                        // ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV from it.
                        AltimeterSettings.PlotType.Setting.set(getActivity(), AltimeterSettings.PlotType.ELEVATION_DISTANCE);
                        break;
                    case ELEVATION_TIME_CURRENT_TRACK:
                    case ELEVATION_TIME_SAVED_TRACK:
                        AltimeterSettings.PlotType.Setting.set(getActivity(), AltimeterSettings.PlotType.ELEVATION_TIME);
                        break;
                    case PRESSURE_AMBIENT:
                        AltimeterSettings.PlotType.Setting.set(getActivity(), AltimeterSettings.PlotType.AMBIENT_PRESSURE);
                        break;
                    case PRESSURE_BAROMETRIC:
                        AltimeterSettings.PlotType.Setting.set(getActivity(), AltimeterSettings.PlotType.BAROMETRIC_PRESSURE);
                        break;
                }
            }
            
            mTrackOrRouteId = arguments.getInt(ARG_TRACK_OR_ROUTE_ID, -1);
            
            // Only the saved-track distance mode falls back to the current track when no id is
            // given; other saved modes keep the -1 id.
            if ( (mTrackOrRouteId == -1) && (mPlotViewMode == ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_SAVED_TRACK) )
            {
                mPlotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_CURRENT_TRACK;
            }
        }
        else
        {
            // With no arguments the fragment is stand-alone: the mode is mapped back from the
            // stored PlotType, and no track or route is used.
            mEmbedded = false;
            switch ( AltimeterSettings.PlotType.Setting.get(getActivity()) )
            {
                case ELEVATION_DISTANCE:
                    mPlotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV;
                    break;
                case ELEVATION_TIME:
                    mPlotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_TIME_CURRENT_TRACK;
                    break;
                case AMBIENT_PRESSURE:
                    mPlotViewMode = ElevationPlotView.PlotViewMode.PRESSURE_AMBIENT;
                    break;
                case BAROMETRIC_PRESSURE:
                    mPlotViewMode = ElevationPlotView.PlotViewMode.PRESSURE_BAROMETRIC;
                    break;
            }
            
            mTrackOrRouteId = -1;
        }
        
      
		// Set the layout for the plot
		View v = null;
		
		if ( mEmbedded )
		{
		    // The layout is inflated with a null parent, so no layout parameters from the
		    // container are applied to its root.
		    v = inflater.inflate(R.layout.embedded_elevation_plot_fragment, null, false);
		}
		else
		{
		    v = inflater.inflate(R.layout.elevation_plot_fragment, null);
		}
		
		// Initialize widgets
		mDataFields              = (LinearLayout)   v.findViewById(R.id.data_cells);
		mFirstDataFieldContainer    = (RelativeLayout) v.findViewById(R.id.first_cell);
		mSecondDataFieldContainer   = (RelativeLayout) v.findViewById(R.id.second_cell);
        
        mDateTextView       = (TextView) v.findViewById(R.id.date);
		mTimeTextView       = (TextView) v.findViewById(R.id.time);
		mValueTitleTextView     = (TextView) v.findViewById(R.id.value_title);
		mValueTextView      = (TextView) v.findViewById(R.id.value);
        
        mSummaryLabel      = (TextView)           v.findViewById(R.id.summary_label);
        mSummaryPlotView    = (ElevationPlotView) v.findViewById(R.id.summary_elevation_plot);
        mDetailPlotView     = (ElevationPlotView) v.findViewById(R.id.detail_elevation_plot);
        mHorizontalSpinner  = (PlotScaleSpinner)   v.findViewById(R.id.horizontal_scale_button);
        mVerticalSpinner    = (PlotScaleSpinner)   v.findViewById(R.id.vertical_scale_button);
        
        // Hook up callbacks
		mSummaryPlotView.setOnPointSelectedListener(this);
		// Both plots report taps, but only the detail plot reports scale changes, which come back
		// through onPlotScaleChanged.
		mDetailPlotView.setOnPointSelectedListener(this);
		mDetailPlotView.setOnPlotScaleChangedListener(this);
		mHorizontalSpinner.setOnPlotScaleSelectedListener(this);
		mVerticalSpinner.setOnPlotScaleSelectedListener(this);
		
		if (mEmbedded)
		{
		    // If this is embedded mode, hide the date/time title views and the data fields
		    // in addition, do not retrieve any data field contents,as this panel will not be 
		    // visible.
		    v.findViewById(R.id.date_time_title).setVisibility(View.GONE);
		    // mDataFieldsVisible starts false here. Within this class setDataCellsVisible is asked
		    // to show the cells only when not embedded, so it never reaches the null data field
		    // references.
		    mDataFields.setVisibility(View.GONE);
		    mDataFieldsVisible = false;
		}
		else
		{
		    // Add the data field panels
		    int fieldIndex = AltimeterSettings.DataFieldOne.get(getActivity());
            // The stored setting is a PanelType ordinal, and values()[fieldIndex] throws if it is
            // out of range. Each panel comes from PanelViewFactory at SMALL_PANEL size.
            mFirstDataFieldContainer.removeAllViews();
            PanelCellView panelView 
                = PanelViewFactory.getPanelView(getActivity(), PanelCell.PanelType.values()[fieldIndex], IPanelCellView.PanelSize.SMALL_PANEL);     
            // The click target is the panel's inner layout; onClick walks back to the
            // PanelCellView through getParent() to read its title.
            mFirstDataField = (RelativeLayout)panelView.findViewById(R.id.panel_layout);        
            mFirstDataField.setOnClickListener(this);
            mFirstDataFieldContainer.addView(panelView);
            
            fieldIndex = AltimeterSettings.DataFieldTwo.get(getActivity());
            mSecondDataFieldContainer.removeAllViews();
            panelView = PanelViewFactory.getPanelView(getActivity(), PanelCell.PanelType.values()[fieldIndex], IPanelCellView.PanelSize.SMALL_PANEL);     
            mSecondDataField = (RelativeLayout)panelView.findViewById(R.id.panel_layout);        
            mSecondDataField.setOnClickListener(this);
            mSecondDataFieldContainer.addView(panelView);
            
            // Runs after both fields exist, since it sets clickable on both. It also writes the
            // same lock value back to the setting.
            setDataFieldsLocked(AltimeterSettings.DataFieldsLocked.get(getActivity()));
		}
		
		return v;
	}

	@Override
	public void onResume() 
	{
	    // In stand-alone mode without a track or route id, the mode set in onCreateView is replaced
	    // by one mapped from the stored PlotType. A saved track or route with an id is kept.
	    super.onResume();
	    
	    // NOTE: When being used as a fragment, even though values may have been restored by this point, we still
	    //       need to change data based on persistent settings
	    if ( !mEmbedded && (mTrackOrRouteId == -1) )
	    {	        
	        // Apply plot view mode from user settings
	        switch ( AltimeterSettings.PlotType.Setting.get(getActivity()) )
	        {
	            case ELEVATION_DISTANCE:
	                mPlotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV;
	                break;
	            case ELEVATION_TIME:
	                mPlotViewMode = ElevationPlotView.PlotViewMode.ELEVATION_TIME_CURRENT_TRACK;
	                break;
	            case AMBIENT_PRESSURE:
	                mPlotViewMode = ElevationPlotView.PlotViewMode.PRESSURE_AMBIENT;
	                break;
	            case BAROMETRIC_PRESSURE:
	                mPlotViewMode = ElevationPlotView.PlotViewMode.PRESSURE_BAROMETRIC;
	                break;
	        }
	        
	        mTrackOrRouteId = -1;
	    }
	    
	    // If the detail plot already shows this mode, as when the views outlived a pause, keep its
	    // selection and center so the reset below does not lose them.
	    ElevationPlotView.PlotViewMode oldMode = mDetailPlotView.getPlotViewMode();
	    if ( (oldMode != null) && (oldMode == mPlotViewMode) )
	    {
	        // If the view was previously initialized, save some transient variables there
	        mReSelectPoint = mDetailPlotView.getSelectedPoint();
	        mReCenterPoint = mDetailPlotView.getCenterPoint();
	        
	        // Clearing the field first defeats the equality check in setPlotViewMode and forces a
	        // full reset and reload. onLoadFinished then restores the saved points.
	        mPlotViewMode = null;
            setPlotViewMode(oldMode, mTrackOrRouteId);
	    }
	    else
	    {
	        // When the fields already equal what is passed, setPlotViewMode returns at once, and
	        // the plots receive the mode in onLoadFinished instead.
	        setPlotViewMode(mPlotViewMode, mTrackOrRouteId);
	    }

        // Triggers an immediate load; setPlotViewMode may also have posted the runnable.
        mUpdateHandler.post(mUpdateRunnable);
	}
	
    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic reload; onResume starts it again.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
    }
	
	public void onClick(View v)
    {
        // Clicks are also ignored while the cells are hidden, because hiding them clears
        // clickable, which reads as locked here.
        if ( !areDataFieldsLocked() )
        {
            if (v == mFirstDataField)
            {
                mClickedDataField = mFirstDataField;
            }
            else if (v == mSecondDataField)
            {
                mClickedDataField = mSecondDataField;
            }
            
            if (mClickedDataField != null)
            {
                Intent intent = new Intent(getActivity(), PanelViewSelectionActivity.class);
                
                // The panel's current title goes to PanelViewSelectionActivity as
                // current_panel_title. onActivityResult acts on resultCode alone and does not
                // check request code 1.
                intent.putExtra("current_panel_title", ((PanelCellView)mClickedDataField.getParent()).getTitle());
                startActivityForResult(intent, 1);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        
        if(resultCode == Activity.RESULT_OK)
        {
            // -1 means no selection came back, and then neither slot changes. Otherwise the index
            // is a PanelType ordinal, saved before the panel is rebuilt.
            int panelIndex = data.getIntExtra("selected_panel_index", -1);
            
            if(mClickedDataField == mFirstDataField && panelIndex != -1)
            {   
                AltimeterSettings.DataFieldOne.set(getActivity(), panelIndex);
                
                // The old panel is removed and a new one is built, so the new view's root needs
                // its click listener set again.
                mFirstDataFieldContainer.removeAllViews();
                PanelCellView panelView 
                    = PanelViewFactory.getPanelView(getActivity(), PanelCell.PanelType.values()[panelIndex], IPanelCellView.PanelSize.SMALL_PANEL);
                mFirstDataField = (RelativeLayout)panelView.findViewById(R.id.panel_layout);        
                mFirstDataField.setOnClickListener(this);
                mFirstDataFieldContainer.addView(panelView);
            }
            else if(mClickedDataField == mSecondDataField && panelIndex != -1)
            {   
                AltimeterSettings.DataFieldTwo.set(getActivity(), panelIndex);
                
                mSecondDataFieldContainer.removeAllViews();
                PanelCellView panelView 
                    = PanelViewFactory.getPanelView(getActivity(), PanelCell.PanelType.values()[panelIndex], IPanelCellView.PanelSize.SMALL_PANEL);
                mSecondDataField = (RelativeLayout)panelView.findViewById(R.id.panel_layout);        
                mSecondDataField.setOnClickListener(this);
                mSecondDataFieldContainer.addView(panelView);
            }
            
            // Reapplies the stored lock to the rebuilt panel, whose clickable state comes fresh
            // from the factory.
            setDataFieldsLocked(AltimeterSettings.DataFieldsLocked.get(getActivity()));
            mClickedDataField = null;
        }
    }

    @Override
    public Loader<PlotPoint[]> onCreateLoader(int id, Bundle args) {
        // Mode and id are read when the loader is built, not when it delivers, which is why
        // onLoadFinished checks the plots' mode again.
        return new ElevationDataLoader(getActivity(), mPlotViewMode, mTrackOrRouteId);
    }

    @Override
    public void onLoaderReset(Loader<PlotPoint[]> loader) {    
    }

    @Override
    public void onLoadFinished(Loader<PlotPoint[]> loader, PlotPoint[] data) {
    	/*
    	 * The mode may have changed after the loader was created without the plots
    	 * picking it up; in that case setPlotViewMode is called again for the current mode.
    	 */
    	if ( (mSummaryPlotView.getPlotViewMode() != mPlotViewMode) || (mDetailPlotView.getPlotViewMode() != mPlotViewMode) )
        {
    	    // Make sure the plot view mode has been set
            ElevationPlotView.PlotViewMode newMode = mPlotViewMode;
            // Nulling the field first makes setPlotViewMode treat newMode as a change, so both
            // plots get it and the selection and center are reset.
            mPlotViewMode = null;
            setPlotViewMode(newMode, mTrackOrRouteId);                
        }
    	
    	// Data is handed over only when both plots have a mode; with a null mode the result is
    	// dropped.
    	if ( (mSummaryPlotView.getPlotViewMode() != null) && (mDetailPlotView.getPlotViewMode() != null) )
    	{
    	    mSummaryPlotView.setPlotData(data);
            mDetailPlotView.setPlotData(data);
    	}
        
        // Force the detail plot to re-select the correct stuff
        if ( mReCenterPoint != null )
        {
            // A center saved in onResume is applied once. Otherwise, until the user has moved the
            // view, each refresh resets the center with null.
            mDetailPlotView.setCenterPoint(mReCenterPoint);
            mReCenterPoint = null;
        }
        else if ( !mHasMoved )
        {
            mDetailPlotView.setCenterPoint(null);
        }
        
        if ( mReSelectPoint != null )
        {
            // Restoring through setSelectedPoint also refreshes the readout and the summary
            // window.
            setSelectedPoint(mReSelectPoint);
            
            if ( !mEmbedded )
            {
                // mReSelectPoint is non-null in this branch, so this call passes false and hides
                // the data cells without animation.
                setDataCellsVisible(mReSelectPoint == null, false);
            }
            else
            {
                // When embedded, the cells are already hidden and mDataFieldsVisible is false, so
                // this only keeps mDataFields GONE.
                setDataCellsVisible(false, false);
            }
           
            mReSelectPoint = null;
        }
        
        // Runs after every load, so the summary's window follows the detail plot's current center.
        updateSummaryShroud();
    }
	
	/**
	 * OnPlotScaleChangedListener Interface
	 */
	
	public void onPlotScaleChanged( double horizontalScale, double verticalScale )
	{
		// Scale changes reported before any mode is set are ignored.
		if ( mPlotViewMode != null )
		{
		    // Write the new scale setting to preferences based on what plot is being displayed
	        switch ( mPlotViewMode )
	        {
	            case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
	            case ELEVATION_DISTANCE_CURRENT_TRACK:
	            case ELEVATION_DISTANCE_SAVED_TRACK:
	            case ELEVATION_DISTANCE_SAVED_ROUTE:
	            {
	                // Distance modes share one distance scale and one elevation scale setting.
	                // Elevation-time modes reuse that elevation scale with their own time scale,
	                // and pressure modes use a separate pair.
	                AltimeterSettings.ElevationPlot.DistanceScaleSetting.set(getActivity(), horizontalScale);
	                AltimeterSettings.ElevationPlot.ElevationScaleSetting.set(getActivity(), verticalScale);
	                break;
	            }
	            case ELEVATION_TIME_CURRENT_TRACK:
	            case ELEVATION_TIME_SAVED_TRACK:
	            {
	                AltimeterSettings.ElevationPlot.TimeScaleSetting.set(getActivity(), horizontalScale);
	                AltimeterSettings.ElevationPlot.ElevationScaleSetting.set(getActivity(), verticalScale);
	                break;
	            }
	            case PRESSURE_AMBIENT:
                case PRESSURE_BAROMETRIC:
                {
                    AltimeterSettings.PressurePlot.TimeScaleSetting.set(getActivity(), horizontalScale);
                    AltimeterSettings.PressurePlot.PressureScaleSetting.set(getActivity(), verticalScale);
                    break;
                }
	        }
			
            // Update the button text
			mHorizontalSpinner.setScale(horizontalScale);
			mVerticalSpinner.setScale(verticalScale);
			
			// The detail plot reads each value back through getScale, so it shows whatever scale
			// the spinner holds after setScale.
			mDetailPlotView.setHorizontalScale(mHorizontalSpinner.getScale());
			mDetailPlotView.setVerticalScale(mVerticalSpinner.getScale());
            
            updateSummaryShroud();

            // Marks the view as moved, so later loads stop resetting the detail plot's center.
            mHasMoved = true;
		}
	}
	
	/**
	 * OnPlotScaleSelectedListener Interface
	 */
	
    @Override
    public void onPlotScaleSelected( PlotScaleSpinner view, double newScale )
    {
        // The pair of settings depends on the mode; the spinner's id then decides which axis is
        // written.
        SettingsManager.DoubleSetting horizontalSetting = null;
        SettingsManager.DoubleSetting verticalSetting   = null;
        
        // Set up some variables so we can write the user selection to the setting corresponding to the current plot
        switch ( mPlotViewMode )
        {
            case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
            case ELEVATION_DISTANCE_CURRENT_TRACK:
            case ELEVATION_DISTANCE_SAVED_TRACK:
            case ELEVATION_DISTANCE_SAVED_ROUTE:
            {
                horizontalSetting = AltimeterSettings.ElevationPlot.DistanceScaleSetting;
                verticalSetting = AltimeterSettings.ElevationPlot.ElevationScaleSetting;
                break;
            }
            case ELEVATION_TIME_CURRENT_TRACK:
            case ELEVATION_TIME_SAVED_TRACK:
            {
                horizontalSetting = AltimeterSettings.ElevationPlot.TimeScaleSetting;
                verticalSetting = AltimeterSettings.ElevationPlot.ElevationScaleSetting;
                break;
            }
            case PRESSURE_AMBIENT:
            case PRESSURE_BAROMETRIC:
                horizontalSetting = AltimeterSettings.PressurePlot.TimeScaleSetting;
                verticalSetting   = AltimeterSettings.PressurePlot.PressureScaleSetting;
                break;
        }
        
        // Update the plot to reflect the new user selection
        switch ( view.getId() )
        {
            // Only the axis of the spinner that changed is saved and applied; the other axis keeps
            // its scale.
            case R.id.horizontal_scale_button:
            {
                horizontalSetting.set(getActivity(), newScale);
                mDetailPlotView.setHorizontalScale(newScale);
                break;
            }
            case R.id.vertical_scale_button:
            {
                verticalSetting.set(getActivity(), newScale);
                mDetailPlotView.setVerticalScale(newScale);
                break;
            }
        }
        
        // A new horizontal scale changes the detail plot's width in data units, so the summary
        // window is recomputed.
        updateSummaryShroud();
    }
    
	/**
	 * PointSelectedListener methods
	 */
	
	public void onPlotPointSelected( ElevationPlotView view, PlotPoint point )
	{
		// Both plots and the readout follow the new point, whichever plot it came from.
		setSelectedPoint( point );
		
        if ( view == mSummaryPlotView )
        {
        	// A tap on the summary moves the detail plot so it is centered on that point, in its
        	// XY form.
        	mDetailPlotView.setCenterPoint(mSummaryPlotView.getSelectedPointAsXY());
        }

        mHasMoved = true;
	}
	
	/**
	 * Member accessors
	 */

	public ElevationPlotView.PlotViewMode getPlotViewMode()
	{
		return mPlotViewMode;
	}
	
    /**
     * Returns at once when both the mode and the id match the current ones, so callers that need a
     * full reset set mPlotViewMode to null first.
     */
    public void setPlotViewMode( ElevationPlotView.PlotViewMode mode, int trackOrRouteId )
	{
		// Don't allow re-setting the plot view mode unless necessary
		if ( (mode != mPlotViewMode) || (trackOrRouteId != mTrackOrRouteId) )
		{
			mPlotViewMode  = mode;
			mTrackOrRouteId = trackOrRouteId;
			
			// Reset the views
			setSelectedPoint( null );            
	        // The old selection and center belong to the previous data set, so they are cleared
	        // and mHasMoved is reset.
	        mDetailPlotView.setCenterPoint( null );
            mHasMoved = false;
            
            // Restart the update 
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            
			// Set the plot view modes for all the plots
			mSummaryPlotView.setPlotViewMode( mPlotViewMode );
			mDetailPlotView.setPlotViewMode( mPlotViewMode );
			
			// Removing and then posting restarts the refresh chain, so the new mode loads right
			// away instead of at the next 5000 ms tick.
			mUpdateHandler.post(mUpdateRunnable);

			if ( mPlotViewMode == null )
			{
				// No plot mode: hide the zoom buttons and show no data
				mHorizontalSpinner.setVisibility(View.INVISIBLE);
				mVerticalSpinner.setVisibility(View.INVISIBLE);		
				mSummaryLabel.setText( R.string.no_data );
				mValueTitleTextView.setText( R.string.no_data );
			}
			else
			{
	            mHorizontalSpinner.setVisibility(View.VISIBLE);
	            mVerticalSpinner.setVisibility(View.VISIBLE);
	            
			    switch ( mPlotViewMode )
				{
					case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
					{
						mSummaryLabel.setText( R.string.elevation_current_track );
						mValueTitleTextView.setText( R.string.elevation_info_elevation_label );
						
						mHorizontalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.DISTANCE );
						mVerticalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.ELEVATION );
						
						// Each spinner first gets the unit it shows, then the scale saved for this
						// family of modes.
						mHorizontalSpinner.setScale( AltimeterSettings.ElevationPlot.DistanceScaleSetting.get(getActivity()) );
						mVerticalSpinner.setScale( AltimeterSettings.ElevationPlot.ElevationScaleSetting.get(getActivity()) );
						
						break;
					}
					case ELEVATION_DISTANCE_CURRENT_TRACK:
					{
						mSummaryLabel.setText( R.string.elevation_current_track );
						mValueTitleTextView.setText( R.string.elevation_info_elevation_label );
	
						mHorizontalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.DISTANCE );
						mVerticalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.ELEVATION );
						
						mHorizontalSpinner.setScale( AltimeterSettings.ElevationPlot.DistanceScaleSetting.get(getActivity()) );
						mVerticalSpinner.setScale( AltimeterSettings.ElevationPlot.ElevationScaleSetting.get(getActivity()) );
	
						break;
					}
					case ELEVATION_DISTANCE_SAVED_TRACK:
					{
						// Saved modes label the summary with the track or route name, looked up by
						// id from TrackManager or RouteManager.
						mSummaryLabel.setText( TrackManager.getTrackName(trackOrRouteId) );
						mValueTitleTextView.setText( R.string.elevation_info_elevation_label );
	
						mHorizontalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.DISTANCE );
						mVerticalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.ELEVATION );
						
						mHorizontalSpinner.setScale( AltimeterSettings.ElevationPlot.DistanceScaleSetting.get(getActivity()) );
						mVerticalSpinner.setScale( AltimeterSettings.ElevationPlot.ElevationScaleSetting.get(getActivity()) );				
	
						break;
					}
					case ELEVATION_DISTANCE_SAVED_ROUTE:
					{
						mSummaryLabel.setText( RouteManager.getRouteName(trackOrRouteId) );
						mValueTitleTextView.setText( R.string.elevation_info_elevation_label );
	
						mHorizontalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.DISTANCE );
						mVerticalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.ELEVATION );
						
						mHorizontalSpinner.setScale( AltimeterSettings.ElevationPlot.DistanceScaleSetting.get(getActivity()) );
						mVerticalSpinner.setScale( AltimeterSettings.ElevationPlot.ElevationScaleSetting.get(getActivity()) );
	
						break;
					}
					case ELEVATION_TIME_CURRENT_TRACK:
					{
						mSummaryLabel.setText( R.string.elevation_current_track );
						mValueTitleTextView.setText( R.string.elevation_info_elevation_label );
	
						mHorizontalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.TIME_FOR_ELEVATION );
						mVerticalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.ELEVATION );
						
						mHorizontalSpinner.setScale( AltimeterSettings.ElevationPlot.TimeScaleSetting.get(getActivity()) );
						mVerticalSpinner.setScale( AltimeterSettings.ElevationPlot.ElevationScaleSetting.get(getActivity()) );
	
						break;
					}
					case ELEVATION_TIME_SAVED_TRACK:
					{
						mSummaryLabel.setText( TrackManager.getTrackName(trackOrRouteId) );
						mValueTitleTextView.setText( R.string.elevation_info_elevation_label );
	
						mHorizontalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.TIME_FOR_ELEVATION );
						mVerticalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.ELEVATION );
						
						mHorizontalSpinner.setScale( AltimeterSettings.ElevationPlot.TimeScaleSetting.get(getActivity()) );
						mVerticalSpinner.setScale( AltimeterSettings.ElevationPlot.ElevationScaleSetting.get(getActivity()) );
	
						break;
					}
	                case PRESSURE_AMBIENT:
	                {
	                    mSummaryLabel.setText( R.string.elevation_ambient_pressure );
	                    mValueTitleTextView.setText( R.string.elevation_info_ambient_label );
	
	                    // Both pressure modes use the same spinner modes and scale settings; they
	                    // differ only in their labels.
	                    mHorizontalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.TIME_FOR_PRESSURE );
	                    mVerticalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.PRESSURE );
	                    
	                    mHorizontalSpinner.setScale( AltimeterSettings.PressurePlot.TimeScaleSetting.get(getActivity()) );
	                    mVerticalSpinner.setScale( AltimeterSettings.PressurePlot.PressureScaleSetting.get(getActivity()) );
	                    
	                    break;
	                }
	                case PRESSURE_BAROMETRIC:
	                {
	                    mSummaryLabel.setText( R.string.elevation_barometric_pressure );
	                    mValueTitleTextView.setText( R.string.elevation_info_barometer_label );
	                    
	                    mHorizontalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.TIME_FOR_PRESSURE );
	                    mVerticalSpinner.setSelectionMode( PlotScaleSpinner.SelectionMode.PRESSURE );
	                    
	                    mHorizontalSpinner.setScale( AltimeterSettings.PressurePlot.TimeScaleSetting.get(getActivity()) );
	                    mVerticalSpinner.setScale( AltimeterSettings.PressurePlot.PressureScaleSetting.get(getActivity()) );
	                    
	                    break;
	                }
				}
			    
			    // Apply the spinner scales to the detail plot
				mDetailPlotView.setHorizontalScale( mHorizontalSpinner.getScale() );
				mDetailPlotView.setVerticalScale( mVerticalSpinner.getScale() );
			        
		        // Must run after the scales are applied, so the summary window matches the new
		        // detail width.
		        updateSummaryShroud();
			}
		}
	}
    
    /**
     * True only when neither field is clickable. That also holds while the data cells are hidden,
     * since setDataCellsVisible clears clickable then. Both fields must exist, so only stand-alone
     * use can call this.
     */
    public boolean areDataFieldsLocked()
    {
        return !mFirstDataField.isClickable() && !mSecondDataField.isClickable();
    }
	
	public void setDataFieldsLocked( boolean locked )
	{
		// The lock is persisted first; onActivityResult and setDataCellsVisible read it back
		// later.
		AltimeterSettings.DataFieldsLocked.set(getActivity(), locked);
		
		mFirstDataField.setClickable( !locked );
		mSecondDataField.setClickable( !locked );
	}
    
	
	public PlotPoint getSelectedPoint()
	{
		// The detail plot's selection is the one reported; setSelectedPoint keeps both plots in
		// step.
		return mDetailPlotView.getSelectedPoint();
	}
	
	public boolean hasMoved()
	{
	    return mHasMoved;
	}
	
	/**
	 * Clears mHasMoved so later loads keep resetting the center, and resets it now as well.
	 */
	public void reCenter()
	{
	    mHasMoved = false;
	    mDetailPlotView.setCenterPoint(null);
	    updateSummaryShroud();
	}
	
	public void setSelectedPoint( PlotPoint p )
	{	
        // Both plots get the point so their markers match.
        mSummaryPlotView.setSelectedPoint( p );
		mDetailPlotView.setSelectedPoint( p );
		
		// Update the data fields
		if ( p == null )
		{
			mDateTextView.setText( R.string.no_data );
			mTimeTextView.setText( R.string.no_data );
            mValueTextView.setText( R.string.no_data );
            
            // Embedded use never shows the data cells.
            if (!mEmbedded)
            {
                setDataCellsVisible( true, true );
            }
		}
		else
		{	
			String date = getActivity().getString(R.string.no_data);
			String time = getActivity().getString(R.string.no_data);
			
			// The raw point time is passed twice to DateUtils.formatDateTime, once for an
			// abbreviated date and once for the time of day.
			long seconds = p.getTime();
				
			// A time of 0 means no time was recorded for this point; keep "no data" then
			if (seconds != 0){
				date = DateUtils.formatDateTime( getActivity(), seconds, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH );
				time = DateUtils.formatDateTime( getActivity(), seconds, DateUtils.FORMAT_SHOW_TIME );
			}
			
			mDateTextView.setText( date );
			mTimeTextView.setText( time );

			
			String value = "";

			// The value format follows the summary plot's mode, which setPlotViewMode keeps equal
			// to the detail plot's mode.
			switch ( mSummaryPlotView.getPlotViewMode() )
			{
				case ELEVATION_DISTANCE_CURRENT_TRACK_AND_NAV:
				case ELEVATION_DISTANCE_CURRENT_TRACK:
				case ELEVATION_DISTANCE_SAVED_TRACK:
				case ELEVATION_DISTANCE_SAVED_ROUTE:
				case ELEVATION_TIME_CURRENT_TRACK:
				case ELEVATION_TIME_SAVED_TRACK:
				{
					double elevation = p.getElevation();
					// Elevation is narrowed to float and formatted in the user's units by
					// UnitSettings.
					value = UnitSettings.toElevationString( getActivity(), (float)elevation );
					break;
				}
                case PRESSURE_AMBIENT:
                case PRESSURE_BAROMETRIC:
                {
                    double pressure = p.getPressure();
                    // The pressure is divided by 1000 before formatting; for example, a stored
                    // 101325 is passed as 101.325.
                    value = UnitSettings.toPressureString(getActivity(), (float)pressure / 1000.0f);
                    break;
                }
			}
			
			mValueTextView.setText( value );
			
			updateSummaryShroud();
			     
			// A selection hides the data field panel with the slide-out animation; clearing the
			// selection shows it again.
			setDataCellsVisible( false, true );
		}		
	}
	
	private void updateSummaryShroud()
	{
        // The detail plot's visible width in data units is its horizontal cell count times the
        // scale, laid out around its center x.
        int numCells = mDetailPlotView.getNumCellsHorizontal();
        double[] centerPoint = mDetailPlotView.getCenterPoint();
        double horizontalScale = mDetailPlotView.getHorizontalScale();
        
        // The half-width is half the cell count times the scale: 10 cells at scale 50 around x 400
        // give edges 150 and 650. The division is done in float, so 7 cells count as 3.5.
        double leftEdge  = centerPoint[0] - (((float)numCells / 2) * horizontalScale);
        double rightEdge = centerPoint[0] + (((float)numCells / 2) * horizontalScale);
        
        // Passes the edges to the summary plot so it can show the detail plot's span over the
        // whole data set.
        mSummaryPlotView.setDetailWindowEdges( leftEdge, rightEdge );
	}
    
    private void setDataCellsVisible( boolean visible, boolean animate )
    {
        // Only a real change of state loads an animation and updates clickability; repeated calls
        // with the same value skip this block.
        if (visible != mDataFieldsVisible)
		{
        	Activity activity = getActivity();
        	// Sets no enter and no exit animation for the activity's pending transition.
        	activity.overridePendingTransition(0, 0);
        	
			int animId = visible ? R.anim.elevationplot_data_cell_slide_in : R.anim.elevationplot_data_cell_slide_out;
	        Animation animation = AnimationUtils.loadAnimation(getActivity(), animId);
	        mDataFields.setAnimation(animation);

	        // Fields become clickable only when shown and not locked, so hiding them blocks clicks
	        // whatever the lock says.
	        boolean clickable = visible && !AltimeterSettings.DataFieldsLocked.get(getActivity());
	        mFirstDataField.setClickable( clickable );
			mSecondDataField.setClickable( clickable );	
			
			mDataFieldsVisible = visible;
		}
        
        // With animate, visibility depends only on mEmbedded and the animation carries the slide.
        // Without it, visibility follows visible directly.
        if (animate)
        {
            mDataFields.setVisibility(mEmbedded ? View.GONE : View.VISIBLE);
        }
        else
        {
            mDataFields.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
