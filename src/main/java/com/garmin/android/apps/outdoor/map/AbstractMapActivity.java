/*
 * Hosts a map view and keeps its controls, saved state and browse mode in step with the native
 * map. onCreate checks the OS service, builds the views, re-applies stored map-enable settings,
 * restores or defaults orientation, detail and browse state, and then creates the native map with
 * them. Touch gestures on the map switch it into browse mode by pushing a BrowseMapFragment onto
 * the back stack. When that stack empties, onBackStackChanged leaves browse mode. A MapView
 * listener mirrors map state changes into the zoom buttons, tilt button, legend and north arrow.
 * Location, compass and broadcast receivers are started in onResume and stopped in onPause.
 */
package com.garmin.android.apps.outdoor.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.jni.GarminOsLocationManager;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.apps.outdoor.settings.MapInfoSettings;
import com.garmin.android.apps.outdoor.views.widget.MapLegend;
import com.garmin.android.apps.outdoor.views.widget.NorthArrowButton;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.framework.util.location.LocationPropagatorHelper;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.jni.GarminOsSensorManager;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.MapInfo;
import com.garmin.android.gal.objs.MapInfoResultList;
import com.garmin.android.gal.objs.MapState;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;
import com.garmin.android.gal.widget.MapView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Base activity for map screens; subclasses supply the default orientation and presentation and
 * may supply a first fragment through createFragment. It also serves location updates to its
 * fragments through LocationPropagator.
 */
public abstract class AbstractMapActivity extends Activity implements
        LocationPropagator, View.OnClickListener, View.OnTouchListener,
        FragmentManager.OnBackStackChangedListener
{
    private static final String TAG = "AbstractMapActivity";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String STATE_BROWSE_MAP = "browseMap";
    private static final String STATE_DETAIL = "detail";
    private static final String STATE_ORIENTATION = "orientation";
    private static final String STATE_TILT = "tilt";
    private static final String STATE_MAP_CENTER = "centerOfMap";

    protected MapView mMapView;
    protected ImageButton mZoomInButton;
    protected ImageButton mZoomOutButton;
    protected NorthArrowButton mNorthArrow;
    protected Button mTiltButton;
    protected ViewGroup mRootView;
    /**
     * True while browse mode is active; onTouch skips the gesture detectors while it is set, so
     * only the first gesture of a session pushes a browse fragment.
     */
    protected boolean mBrowseMap;
    protected MapState mMapState;
    protected MapLegend mLegend;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private LocationPropagatorHelper mLocPropagatorHelper;
    /**
     * Set to 1 when the orientation is 2 and 0 otherwise by updateTiltState, or to the value
     * returned by tiltMap; updateTiltButton only checks whether it is above zero.
     */
    private int mTiltAngle;
    protected int mMapOrientation;
    private int mMapDetail;

    /**
     * One receiver serves two channels: the profile-change action arrives through
     * LocalBroadcastManager and the nag action through a system registration. Both are added in
     * onResume and removed in onPause.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A profile change restarts this screen by relaunching its own intent, so the map is
            // rebuilt from the new profile.
            if (intent.getAction().equals("com.garmin.android.ACTIVE_PROFILE_CHANGED"))
            {
            Intent restartIntent = getIntent();
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            
            finish();

            // Passing zero for both animations right after finish suppresses the exit transition,
            // which together with FLAG_ACTIVITY_NO_ANIMATION makes the restart look seamless.
            overridePendingTransition(0, 0);            
            startActivity(restartIntent);

            // Re-applies the per-map enable flags from MapInfoSettings after the profile switch.
            disableMaps(context);
            }
            else if ( intent.getAction().equals("com.garmin.outdoor.SHOW_OSGB_NAG"))
            {
                // activity is in focus, so show dialog
                long deleteTime = intent.getLongExtra("com.garmin.outdoor.delete_time", 0);
                final long NAG_INTERVAL = 60 * 60 * 24 * 90;// 90 days in seconds

                // Show a dialog with the date the OSGB map expires
                Date deleteOfOSGBMap = new Date((deleteTime + NAG_INTERVAL ) * 1000);
                DateFormat format = android.text.format.DateFormat.getDateFormat(AbstractMapActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(AbstractMapActivity.this);
                String message = getString(R.string.osgb_nag_text);
                builder.setMessage( message + " " +  format.format(deleteOfOSGBMap) + ".");
                // With cancelable off, the back key cannot dismiss the dialog, so the user has to
                // press OK.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // The action is delivered as a sticky broadcast, and a sticky broadcast is handed
                // to every new registration. Removing it here stops the same dialog from appearing
                // again on the next onResume.
                AbstractMapActivity.this.removeStickyBroadcast(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // quit now if the GarminOS service is not available
        if (!GarminOsService.ensureGarminOsAvailable(this))
        {
            Log.e(TAG,
                    "GarminOS is not available yet! Cannot open the map.");
            // Returning here leaves the helper, views and map uninitialized; onDestroy guards on
            // mMapView being null.
            return;
        }

        // create the location helper (you MUST use the LocationPropagator
        // interface to request location updates)
        mLocPropagatorHelper = new LocationPropagatorHelper(this);

        // initialize the UI
        setContentView(R.layout.map);
        // Lets onBackStackChanged detect when the browse fragment has been popped.
        getFragmentManager().addOnBackStackChangedListener(this);
        mRootView = (ViewGroup) findViewById(R.id.container);

        // reference the basic map components
        mMapView = (MapView) findViewById(R.id.map);
        // mMapListener updates the zoom buttons, legend, tilt button and north arrow whenever the
        // native map reports a change.
        mMapView.addListener(mMapListener);

        // Map enable flags are pushed to the service before createMap, so the new map starts with
        // the stored selection.
        disableMaps(getBaseContext());
        // set up interactivity features
        setupBrowseModeSupport();
        // Registers this activity as the click listener for both buttons; onClick routes them to
        // zoomIn and zoomOut.
        setZoomButtons((ImageButton) findViewById(R.id.btn_zoom_in),
                (ImageButton) findViewById(R.id.btn_zoom_out));
        mNorthArrow = (NorthArrowButton) findViewById(R.id.btn_north_arrow);
        setLegend((MapLegend) findViewById(R.id.map_legend));

        // get initial view settings - restore saved state if possible
        int[] centerOfMap = null;
        // On a fresh start the map is not browsing, takes the subclass's default orientation and
        // uses detail offset 0. On recreation the saved values are used instead.
        if (savedInstanceState == null)
        {
            mBrowseMap = false;
            mMapOrientation = getMapOrientation();
            mMapDetail = 0;
        }
        else
        {
            mBrowseMap = savedInstanceState.getBoolean(STATE_BROWSE_MAP);
            mMapOrientation = savedInstanceState.getInt(STATE_ORIENTATION);
            mMapDetail = savedInstanceState.getInt(STATE_DETAIL);
            mTiltAngle = savedInstanceState.getInt(STATE_TILT);
            centerOfMap = savedInstanceState.getIntArray(STATE_MAP_CENTER);
        }

        // update related display values that use the state settings
        updateTiltState();

        // create the native map peer
        try
        {
            // The third argument is 1 while browsing and the subclass presentation otherwise.
            // Either exception is only logged, so the activity continues without a created map.
            mMapView.createMap(mMapDetail, mMapOrientation, mBrowseMap ? 1 : getMapPresentation());
        } catch (RemoteException e)
        {
            Log.e(TAG, "Unable to create map - " + e.getMessage());
        } catch (GarminServiceException e)
        {
            Log.e(TAG, "Unable to create map - " + e.getMessage());
        }
        
        // The array comes from getCurrentPosition in onSaveInstanceState: element 0 is used as
        // latitude and element 1 as longitude. Any other length is ignored.
        if (centerOfMap != null && centerOfMap.length == 2)
        {
            Place mapCenter = new SearchResult();
            mapCenter.setLatitude(centerOfMap[0]);
            mapCenter.setLongitude(centerOfMap[1]);
            mMapView.centerMap(mapCenter);
        }

        // add the default fragment to the back stack if brand new
        if (savedInstanceState == null)
        {
            Fragment fragment = createFragment();
            if (fragment != null)
            {
                // Added without a back stack entry, so the entry count stays 0 and popping a
                // browse fragment returns it to 0.
                pushFragment(fragment, false);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // ensure the north arrow is set before anything attempts to update it
        setNorthArrow(mNorthArrow);

        // notify the location propagator base class
        mLocPropagatorHelper.onActivityResume();

        // start location updates if they haven't already started
        GarminOsLocationManager.registerListener();

        // enable the compass to get updates
        GarminOsSensorManager.enableCompass();

        // restart the map when the active profile changes
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("com.garmin.android.ACTIVE_PROFILE_CHANGED"));
        
        // listener for the osgb nag message
        registerReceiver(mReceiver, new IntentFilter("com.garmin.outdoor.SHOW_OSGB_NAG"));

        // set double-checked values for view state objects
        updateTiltState();
        updateNorthArrow();
        updateZoomButton();

        // manage color mode
        boolean nightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        mMapView.setMapColorMode(nightMode ? MapState.MapColorMode.COLOR_NIGHT : MapState.MapColorMode.COLOR_DAY);
    }

    @Override
    protected void onPause()
    {
        // Undoes each registration from onResume, so location, compass and broadcast delivery stop
        // while the activity is in the background.
        super.onPause();

        // notify the location propagator that we are pausing
        mLocPropagatorHelper.onActivityPause();

        // stop location updates
        GarminOsLocationManager.unregisterListener();

        // turn the compass off (saves battery)
        GarminOsSensorManager.disableCompass();

        // unregister the profile change and nag listeners
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mMapView != null)
        {
            mMapView.onDestroy();
            // The native map is shut down only when the activity is really finishing, not when it
            // is destroyed for a configuration change.
            if (isFinishing())
            {
                Log.v(TAG,
                        "Activity is finishing; shutting down the map...");
                mMapView.onFinish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_BROWSE_MAP, mBrowseMap);
        outState.putInt(STATE_ORIENTATION, mMapOrientation);
        outState.putInt(STATE_DETAIL, mMapDetail);
        outState.putInt(STATE_TILT, mTiltAngle);
        // getCurrentPosition supplies the two-element latitude/longitude array that onCreate
        // passes to centerMap.
        outState.putIntArray(STATE_MAP_CENTER, mMapView.getCurrentPosition());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.map, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // The single navigation item is relabelled or hidden each time the menu opens. Stop is
        // shown if navigating, Resume if a route can be resumed, otherwise the item is hidden. A
        // service error also hides it.
        MenuItem item = menu.findItem(R.id.stop_resume_navigation);
        try
        {
            if (NavigationManager.isNavigating())
            {
                item.setTitle(R.string.nav_stop_navigation);
                item.setVisible(true);
            }
            else if (NavigationManager.canResumeNavigating())
            {
                item.setTitle(R.string.nav_resume_navigation);
                item.setVisible(true);
            }
            else
            {
                item.setVisible(false);
            }
        }
        catch (GarminServiceException e)
        {
            item.setVisible(false);
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.stop_resume_navigation:
            {
                try
                {
                    // Checks are made in the same order as in onPrepareOptionsMenu, so the action
                    // matches the label the user saw. Service errors are printed and the item
                    // still counts as handled.
                    if (NavigationManager.isNavigating())
                    {
                        NavigationManager.stopNavigating();
                    }
                    else if (NavigationManager.canResumeNavigating())
                    {
                        NavigationManager.resumeNavigating();
                    }
                }
                catch (GarminServiceException e)
                {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.setup_map:
            {
                MapActivitiesHelper.mapSettings(this);
                break;
            }

            case R.id.route_settings:
            {
                MapActivitiesHelper.routeSettings(this);
                break;
            }

            default:
            {
                // Unknown items go to the framework, and its result decides whether the selection
                // was consumed.
                handled = super.onMenuItemSelected(featureId, item);
                break;
            }
        }

        return handled;
    }

    protected Fragment createFragment()
    {
        // The default of null means no initial fragment is added in onCreate.
        return null;
    }

    protected abstract int getMapOrientation();

    protected abstract int getMapPresentation();

    /**
     * Long press is turned off, so a held finger reaches neither onScroll nor onSingleTapUp as a
     * long-press event. This activity receives the map's raw touches through onTouch.
     */
    protected void setupBrowseModeSupport()
    {
        mGestureDetector = new GestureDetector(AbstractMapActivity.this,
                mGestureListener);
        mGestureDetector.setIsLongpressEnabled(false);
        mScaleDetector = new ScaleGestureDetector(AbstractMapActivity.this,
                mScaleListener);
        mMapView.setOnTouchListener(this);
    }

    /**
     * With a back stack entry, the fragment replaces the container's contents with a fade and is
     * popped by back. Without one, it is added directly: a DialogFragment gets no container and
     * uses the tag "dialog", while any other fragment goes into the container.
     */
    protected void pushFragment(Fragment fragment, boolean addToBackStack)
    {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        if (addToBackStack)
        {
            transaction.replace(R.id.container, fragment);
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        else
        {
            if (fragment instanceof DialogFragment)
            {
                transaction.add(fragment, "dialog");
            }
            else
            {
                transaction.add(R.id.container, fragment);
            }
        }

        transaction.commit();
    }

    /**
     * Sets the flag before pushing the fragment, so updateNorthArrow sees browse mode and switches
     * the arrow to the map's goal rotation.
     */
    protected void enterBrowseMapMode()
    {
        mBrowseMap = true;
        pushFragment(new BrowseMapFragment(), true);
        updateNorthArrow();
    }

    /**
     * Only clears the flag and refreshes the arrow. The fragment has already been popped when this
     * is reached from onBackStackChanged.
     */
    protected void exitBrowseMapMode()
    {
        mBrowseMap = false;
        updateNorthArrow();
    }

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY)
        {
            // Returning false reports the event as unhandled, so onTouch also passes it to the
            // scale detector.
            enterBrowseMapMode();
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            enterBrowseMapMode();
            // Tap coordinates are truncated to whole pixels before asking the map for points under
            // the tap.
            mMapView.scanForPoints((int) e.getX(), (int) e.getY());
            return false;
        }
    };

    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            enterBrowseMapMode();
            return false;
        }
    };

    private MapView.MapViewListener mMapListener = new MapView.MapViewListener()
    {
        @Override
        public boolean stateChanged(MapState state, Set<Integer> changeMask)
        {
            if (mZoomInButton != null)
                mZoomInButton.setEnabled(state.canZoomIn());
            if (mZoomOutButton != null)
                mZoomOutButton.setEnabled(state.canZoomOut());
            // The tilt button is shown only while the map state allows tilting.
            if (mTiltButton != null)
                mTiltButton.setVisibility(state.canTilt() ? View.VISIBLE
                        : View.GONE);
            if (mLegend != null)
                mLegend.setMapZoom(mMapView.getMapZoom(),
                        mMapView.getMapMetersPerPixel());
            return false;
        }

        @Override
        public boolean loaded()
        {
            // Applies the stored layer setting once the map has loaded, then returns whatever the
            // base listener returns.
            mMapView.setMapLayers(MapSettings.LayerSetting.get(
                    AbstractMapActivity.this).intValue());
            return super.loaded();
        }

        @Override
        public boolean tilted(boolean is3d)
        {
            if (mNorthArrow != null)
            {
                // Orientation 2 is passed for a 3D tilt and 0 otherwise, the same value that
                // updateTiltState treats as tilted.
                if (is3d)
                {
                    mNorthArrow.setMapOrientation(2,
                            mBrowseMap);
                }
                else
                {
                    mNorthArrow.setMapOrientation(
                            0, mBrowseMap);
                }
            }
            return false;
        }

        @Override
        public boolean zoomed()
        {
            if (mLegend != null)
            {
                mLegend.setMapZoom(mMapView.getMapZoom(),
                        mMapView.getMapMetersPerPixel());
            }
            return false;
        }

        @Override
        public boolean rotated(float degrees)
        {
            // The raw rotation is stored on the arrow first; updateNorthArrow may then replace it
            // with the goal rotation while browsing.
            mNorthArrow.setMapDegrees(degrees);
            updateNorthArrow();
            return false;
        }
    };

    @Override
    public void onBackPressed()
    {
        // In browse mode the fragment in the container gets the first chance at back; a true
        // result consumes the press.
        if (mBrowseMap)
        {
            BrowseMapFragment fragment = (BrowseMapFragment) getFragmentManager()
                    .findFragmentById(R.id.container);
            if (fragment.onBackPressed())
                return;
        }
        super.onBackPressed();
    }

    @Override
    public void onBackStackChanged()
    {
        // A count of 0 means the browse fragment has been popped, so browse mode ends and zoom
        // button visibility is re-read from settings.
        if (getFragmentManager().getBackStackEntryCount() == 0)
        {
            exitBrowseMapMode();
            updateZoomButton();
        }
    }

    @Override
    public void requestLocationUpdates(LocationListener listener)
    {
        // Location requests from fragments go through the helper, which onResume and onPause keep
        // informed of the activity state.
        mLocPropagatorHelper.requestLocationUpdates(listener);
    }

    @Override
    public void removeUpdates(LocationListener listener)
    {
        mLocPropagatorHelper.removeUpdates(listener);
    }

    /**
     * Called when the user taps the map zoom in button.
     * 
     * @param view
     */
    public void onZoomInClick(View view)
    {
        mMapView.zoomIn();
    }

    /**
     * Called when the user taps the map zoom out button.
     * 
     * @param view
     */
    public void onZoomOutClick(View view)
    {
        mMapView.zoomOut();
    }

    public MapView getMapView()
    {
        return mMapView;
    }

    @Override
    public void onClick(View v)
    {
        // The clicked view is matched by identity against the stored controls; views that match
        // none are ignored.
        if (v == mZoomInButton)
        {
            onZoomInClick(v);
        }
        else if (v == mZoomOutButton)
        {
            onZoomOutClick(v);
        }
        else if (v == mNorthArrow)
        {
            toggleMapOrientation();
        }
        else if (v == mTiltButton)
        {
            handleTiltButtonClick();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Gestures are only tracked outside browse mode, since any scroll, tap or scale there
        // enters it.
        if (!mBrowseMap)
        {
            // the scale detector only sees the event if the gesture detector did not handle it
            if (!mGestureDetector.onTouchEvent(event))
                mScaleDetector.onTouchEvent(event);
        }
        // Returning false leaves the event unconsumed, so the MapView still handles the touch
        // itself.
        return false;
    }

    /**
     * Moves the map view to a different container.
     */
    public void attachMapToContainer(ViewGroup container)
    {
        // A view can have only one parent, so it has to be removed from the root before it is
        // added elsewhere.
        mRootView.removeView(mMapView);
        container.addView(mMapView);
    }

    /**
     * Re-parents the map view to the root container.
     */
    public void detachMapFromContainer(ViewGroup container)
    {
        container.removeView(mMapView);
        // Index 0 puts the map first among the root's children, so it is drawn beneath the other
        // controls.
        mRootView.addView(mMapView, 0);
    }

    public void setZoomButtons(ImageButton zoomIn, ImageButton zoomOut)
    {
        mZoomInButton = zoomIn;
        mZoomOutButton = zoomOut;

        if (mZoomInButton != null)
        {
            mZoomInButton.setOnClickListener(this);
        }
        if (mZoomOutButton != null)
        {
            mZoomOutButton.setOnClickListener(this);
        }
    }

    public void setNorthArrow(NorthArrowButton button)
    {
        // preserve any existing state info
        float arrowDegrees = Float.MAX_VALUE;
        if (mNorthArrow != null)
            arrowDegrees = mNorthArrow.getDegrees();

        // update the reference to the north arrow button
        mNorthArrow = button;
        if (mNorthArrow != null)
        {
            mNorthArrow.setOnClickListener(this);
            if (arrowDegrees != Float.MAX_VALUE)
            {
                mNorthArrow.setDegrees(arrowDegrees);
            }
            // The new button gets the current orientation, the browse flag and, when a map exists,
            // its current rotation.
            mNorthArrow.setMapOrientation(mMapOrientation, mBrowseMap);
            if (mMapView != null)
            {
                mNorthArrow.setMapDegrees(mMapView.getCurrentRotate());
            }
        }
    }

    public void setLegend(MapLegend legend)
    {
        mLegend = legend;
    }

    public void updateLegend()
    {
        // Does nothing until both the map and the legend are set.
        if (mMapView != null && mLegend != null)
            mLegend.setMapZoom(mMapView.getMapZoom(),
                    mMapView.getMapMetersPerPixel());
    }

    public void setMapOrientation(int orientation)
    {
        mMapOrientation = orientation;
        // Tilt state is derived before the arrow and the map are updated, so both see the new
        // orientation together.
        updateTiltState();
        updateNorthArrow();
        mMapView.setMapOrientation(mMapOrientation);
    }

    public void setMapDetailOffset(int offset)
    {
        mMapDetail = offset;
        // The offset is stored so onSaveInstanceState can persist it across recreation.
        mMapView.setMapDetail(mMapDetail);
    }

    private void toggleMapOrientation()
    {
        // Cycles the orientation 0 to 1, 1 to 2, then 2 back to 0; any value above 2 also wraps to
        // 0.
        mMapOrientation = (mMapOrientation >= 2) ? 0
                : mMapOrientation + 1;
        updateTiltState();
        mMapView.setMapOrientation(mMapOrientation);
        updateNorthArrow();
    }

    protected void updateNorthArrow()
    {
        if (mNorthArrow != null && mMapView != null)
        {
            // In browse mode the arrow stops tracking changes and jumps to the map's goal
            // rotation. Otherwise it auto-updates and follows the rotations reported through
            // rotated().
            mNorthArrow.setMapOrientation(mMapOrientation, mBrowseMap);
            if (mBrowseMap)
            {
                // In browse mode, make the view jump to the current target.
                mNorthArrow.setAutoUpdate(false);
                mNorthArrow.setMapDegrees(mMapView.getGoalRotate());
            }
            else
            {
                // When not in browse mode, let the view know to snap to changes.
                mNorthArrow.setAutoUpdate(true);
            }
        }
    }

    public void setTiltButton(Button toggle)
    {
        mTiltButton = toggle;
        if (mTiltButton != null)
        {
            // The label is refreshed immediately so it reflects the current mTiltAngle.
            mTiltButton.setOnClickListener(this);
            updateTiltButton();
        }
    }

    private void handleTiltButtonClick()
    {
        // Toggle the tilt of the map, and update the button's label
        mTiltAngle = mMapView.tiltMap();
        updateTiltButton();
    }

    private void updateTiltButton()
    {
        if (mTiltAngle > 0)
        {
            mTiltButton.setText("3D");
        }
        else
        {
            mTiltButton.setText("N");
        }
    }

    private void updateTiltState()
    {
        // Only orientation 2 counts as tilted; orientations 0 and 1 both give 0.
        if (mMapOrientation == 2)
            mTiltAngle = 1;
        else
            mTiltAngle = 0;
    }

    public void updateZoomButton()
    {
        // Visibility changes only when both buttons are set and follows the ShowZoomButton
        // setting.
        if (mZoomInButton != null && mZoomOutButton != null)
        {
            if (MapSettings.ShowZoomButton.get(this))
            {
                mZoomInButton.setVisibility(View.VISIBLE);
                mZoomOutButton.setVisibility(View.VISIBLE);
            }
            else
            {
                mZoomInButton.setVisibility(View.GONE);
                mZoomOutButton.setVisibility(View.GONE);
            }
        }
    }

    public boolean isBrowseMap()
    {
        return mBrowseMap;
    }

    private void disableMaps(Context ctx)
    {
        try
        {
            IGarminOsService service = ServiceManager.getService();
            MapInfoResultList mapInfoList = service.getMapInfo();

            // fill the initial set of map settings if there are none yet
            if (MapInfoSettings.mDisabledMaps.size() < 1)
            {
                MapInfoSettings.addInitialMaps(mapInfoList.getMapNames());
            }

            List<MapInfo> mapinfos = mapInfoList.getResultList();
            // Service maps and MapInfoSettings.mDisabledMaps are paired by index i, so both lists
            // must follow the same order. Each map's enabled flag is set from its stored setting
            // along with the map type, and service errors are only printed.
            for (int i = 0; i < mapinfos.size(); i++)
            {
                service.setMapEnabled(i, MapInfoSettings.mDisabledMaps.get(i).get(ctx), mapInfoList.get(i).getType());
            }
        }
        catch (GarminServiceException e)
        {
            e.printStackTrace();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}
