/*
 * Abstract map screen that builds a MapView from saved or default orientation, detail and
 * presentation, wires zoom, tilt, legend and action buttons to it, and records browse mode when
 * the user scrolls, taps or pinches. Map state changes come back through the MapView listener,
 * which enables the zoom buttons and rescales the legend. Location and compass updates start in
 * onResume, retrying every 100 ms until the OS service is available, and stop in onPause. Callers
 * register location listeners through the same propagator helper. Orientation, detail, tilt and
 * the browse flag are saved with the instance state and read back in onCreate and onCreateView.
 */
package com.garmin.android.apps.outdoor.map;

import android.app.Fragment;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.jni.GarminOsLocationManager;
import com.garmin.android.apps.outdoor.views.widget.MapLegend;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.framework.util.location.LocationPropagatorHelper;
import com.garmin.android.gal.jni.GarminOsSensorManager;
import com.garmin.android.gal.objs.MapState;
import com.garmin.android.gal.widget.MapView;

import java.util.Set;

public abstract class MapFragment extends Fragment implements LocationPropagator, View.OnClickListener, View.OnTouchListener {

    /**
     * Bundle keys for the instance state written in onSaveInstanceState; the browse flag is read
     * back in onCreate, and orientation, detail and tilt in onCreateView.
     */
    private static final String STATE_ORIENTATION = "orientation"; //$NON-NLS-1$
    private static final String STATE_PRESENTATION = "presentation"; //$NON-NLS-1$
    private static final String STATE_DETAIL = "detail"; //$NON-NLS-1$
    private static final String STATE_TILT = "tilt"; //$NON-NLS-1$
    private static final String STATE_BROWSE = "mBrowseMap"; //$NON-NLS-1$

    private int mMapOrientation;
    private int mMapDetail;
    /**
     * Tilt level last returned by tiltMap; any value above zero labels the tilt button 3D.
     */
    private int mTiltAngle;

    protected MapView mMapView;
    protected MapLegend mLegend;
    protected ImageButton mZoomInButton;
    protected ImageButton mZoomOutButton;
    private LocationPropagatorHelper mLocPropagatorHelper;
    /**
     * Posts only the delayed retries of mStartUpdates, on the looper of the thread that created
     * the fragment.
     */
    private final Handler mHandler = new Handler();
    /**
     * True only while mStartUpdates has actually enabled the compass and the location listener, so
     * onPause undoes exactly what was started.
     */
    private boolean mUpdatesOn;

    protected GestureDetector mGestureDetector;
    protected ScaleGestureDetector mScaleDetector;
    protected Button mTiltButton;
    protected Button mActionButton;
    /**
     * Set by any scroll, single tap or pinch on the map; while true, presentation is fixed to 1
     * when the view is rebuilt, and touch events skip the gesture detectors.
     */
    protected boolean mBrowseMap;

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A drag of any distance counts as browsing; the distances are ignored.
            enterBrowseMapMode();
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            enterBrowseMapMode();
            // Coordinates are truncated to whole pixels, e.g. a tap at 120.7, 45.2 scans at 120,
            // 45.
            mMapView.scanForPoints((int) e.getX(), (int) e.getY());
            return false;
        }
    };

    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            enterBrowseMapMode();
            return false;
        }
    };

    private MapView.MapViewListener mMapListener = new MapView.MapViewListener() {
        @Override
        public boolean unloaded() {
            return true;
        }

        @Override
        public boolean stateChanged(MapState changedState, Set<Integer> changedAttributes) {
            // Either button may be null if setZoomButtons received null views, so each is checked
            // before being enabled from the new state.
            if (mZoomInButton != null) {
                mZoomInButton.setEnabled(changedState.canZoomIn());
            }

            if (mZoomOutButton != null) {
                mZoomOutButton.setEnabled(changedState.canZoomOut());
            }

            if (mLegend != null) {
                // The legend scale is refreshed from the map's current zoom and meters per pixel
                // on every state change, as well as on zoom.
                mLegend.setMapZoom(mMapView.getMapZoom(), mMapView.getMapMetersPerPixel());
            }

            return false;
        }

        @Override
        public boolean loaded() {
            return true;
        }

        @Override
        public boolean zoomed() {
            if (mLegend != null) {
                mLegend.setMapZoom(mMapView.getMapZoom(), mMapView.getMapMetersPerPixel());
            }
            return false;
        }
    };


    /**
     * Call this method to initialize browse mode support
     */
    protected void setupBrowseModeSupport() {
        // Needs mMapView already set and the fragment attached, since the detectors use the
        // activity context, so this runs at the end of onCreateView.
        mGestureDetector = new GestureDetector(getActivity(), mGestureListener);
        // Long presses are not reported, so a held finger produces no extra gesture callback.
        mGestureDetector.setIsLongpressEnabled(false);
        mScaleDetector = new ScaleGestureDetector(getActivity(), mScaleListener);
        // Repeats the touch listener registration so this method also works when called on its
        // own.
        mMapView.setOnTouchListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            // Browse mode is restored here, before onCreateView, because onCreateView uses it to
            // choose the presentation.
            mBrowseMap = savedInstanceState.getBoolean(STATE_BROWSE);
        }

        // initialize the location propagator helper
        mLocPropagatorHelper = new LocationPropagatorHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_fragment, container, false);

        // check savedInstanceState for map parameters
        int presentation;

        mMapView = (MapView) view.findViewById(R.id.map);

        // Fresh start: orientation and detail come from the overridable getters, and mTiltAngle
        // keeps its default of 0.
        if (savedInstanceState == null) {
            mMapOrientation = getMapOrientation();
            mMapDetail = getMapDetail();

            if (mBrowseMap) {
                // browse mode restored: use a fixed presentation mode
                presentation = 1;
            } else {
                presentation = getMapPresentation();
            }

        } else {
            // Restored start: the saved orientation, detail and tilt replace the values the
            // getters would give.
            mMapOrientation = savedInstanceState.getInt(STATE_ORIENTATION);
            mMapDetail = savedInstanceState.getInt(STATE_DETAIL);
            mTiltAngle = savedInstanceState.getInt(STATE_TILT);

            if (mBrowseMap) {
                // browse mode restored: use a fixed presentation mode
                presentation = 1;
            } else {
                presentation = getMapPresentation();
            }
        }

        try {
            // Any exception from map creation or layer setup is caught and ignored, and setup goes
            // on with the listeners and buttons.
            mMapView.createMap(mMapDetail, mMapOrientation, presentation);
            // Layers come from the profile's LayerSetting value.
            mMapView.setMapLayers(MapSettings.LayerSetting.get(getActivity()));
        } catch (Exception e) {
        }

        mMapView.addListener(mMapListener);
        mMapView.setOnTouchListener(this);

        setZoomButtons((ImageButton) view.findViewById(R.id.btn_zoom_in), (ImageButton) view.findViewById(R.id.btn_zoom_out));
        // Must come after mMapView is assigned, since setLegend reads its zoom and meters per
        // pixel at once.
        setLegend((MapLegend) view.findViewById(R.id.map_legend));
        // The north arrow from the shared layout is hidden on this screen.
        view.findViewById(R.id.btn_north_arrow).setVisibility(View.GONE);

        mActionButton = (Button) view.findViewById(R.id.action);
        mActionButton.setText(getString(R.string.btn_go));
        mActionButton.setOnClickListener(this);

        mMapView.setFocusable(true);
        mMapView.setFocusableInTouchMode(true);
        mMapView.setClickable(true);
        setupBrowseModeSupport();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the start routine directly; if the OS service is not ready, the routine reschedules
        // itself through mHandler.
        mStartUpdates.run();
    }

    private final Runnable mStartUpdates = new Runnable() {
        @Override
        public void run() {
            if (!OutdoorApplication.isGarminOsAvailable()) {
                // wait for the service to be ready
                mHandler.postDelayed(this, 100);
                return;
            }
            // The flag is set before the updates are enabled so that onPause knows to undo them.
            mUpdatesOn = true;
            mLocPropagatorHelper.onActivityResume();
            GarminOsSensorManager.enableCompass();
            GarminOsLocationManager.registerListener();
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // A pending retry is cancelled first so that it cannot start updates after the fragment
        // has paused.
        mHandler.removeCallbacks(mStartUpdates);
        if (mUpdatesOn) {
            mUpdatesOn = false;
            mLocPropagatorHelper.onActivityPause();
            GarminOsSensorManager.disableCompass();
            GarminOsLocationManager.unregisterListener();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMapView != null) {
            mMapView.onDestroy();

            // onFinish runs only when the activity itself is ending, not when it is destroyed to
            // be recreated, as on a rotation.
            if (getActivity().isFinishing()) {
                mMapView.onFinish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_ORIENTATION, mMapOrientation);
        outState.putInt(STATE_DETAIL, mMapDetail);
        outState.putInt(STATE_TILT, mTiltAngle);
        outState.putBoolean(STATE_BROWSE, mBrowseMap);

        if (mMapView != null) {
            // Presentation is saved only when a map view was created.
            outState.putInt(STATE_PRESENTATION, mMapView.getMapPresentation());
        }
    }

    /**
     * Either button may be null; non-null buttons send their clicks to onClick, which dispatches
     * by view id.
     */
    public void setZoomButtons(ImageButton zoomIn, ImageButton zoomOut) {
        mZoomInButton = zoomIn;
        mZoomOutButton = zoomOut;

        if (mZoomInButton != null) {
            mZoomInButton.setOnClickListener(this);
        }

        if (mZoomOutButton != null) {
            mZoomOutButton.setOnClickListener(this);
        }
    }

    public void setLegend(MapLegend legend) {
        mLegend = legend;

        // Requires mMapView to be set, since the legend is seeded at once with the current scale.
        if (mLegend != null) {
            mLegend.setMapZoom(mMapView.getMapZoom(), mMapView.getMapMetersPerPixel());
        }
    }

    @Override
    public void onClick(View v) {
        // The tilt button is matched by identity before the id switch, so it works whatever id it
        // carries; ids that match no case are ignored.
        if (v == mTiltButton) {
            handleTiltButtonClick();
            return;
        }

        switch (v.getId()) {
            case R.id.btn_zoom_in: {
                onZoomInClick(v);
                break;
            }

            case R.id.btn_zoom_out: {
                onZoomOutClick(v);
                break;
            }

            case R.id.action: {
                onActionButtonClicked();
                break;
            }
        }
    }

    public void onZoomInClick(View v) {
        mMapView.zoomIn();
    }

    public void onZoomOutClick(View v) {
        mMapView.zoomOut();
    }

    /**
     * Passing null only clears the field; a non-null button gets the click listener and a label
     * taken from the current mTiltAngle.
     */
    public void setTiltButton(Button tiltButton) {
        mTiltButton = tiltButton;
        if (mTiltButton != null) {
            mTiltButton.setOnClickListener(this);
            updateTiltButton();
        }
    }

    private void handleTiltButtonClick() {
        // tiltMap returns the new tilt, which is kept for saving and for the label, e.g. 0 shows N
        // and 1 shows 3D.
        mTiltAngle = mMapView.tiltMap();
        updateTiltButton();
    }

    /**
     * Update the tilt button with the correct label.
     */
    private void updateTiltButton() {
        // mTiltButton must be non-null here: setTiltButton checks it first, and clicks can only
        // come from that button.
        if (mTiltAngle > 0) {
            mTiltButton.setText("3D"); //$NON-NLS-1$
        } else {
            mTiltButton.setText("N");  //$NON-NLS-1$
        }
    }

    /**
     * Update the tilt state once the map orientation is modified.
     */
    private void updateTiltState() {
        // Orientation value 2 maps to tilt 1; every other orientation resets tilt to 0.
        if (mMapOrientation == 2) {
            mTiltAngle = 1;
        } else {
            mTiltAngle = 0;
        }
    }

    @Override
    public void requestLocationUpdates(LocationListener locationListener) {
        // Delegates to the helper created in onCreate, so this cannot be called before onCreate
        // has run.
        mLocPropagatorHelper.requestLocationUpdates(locationListener);
    }

    @Override
    public void removeUpdates(LocationListener locationListener) {
        mLocPropagatorHelper.removeUpdates(locationListener);
    }

    public MapView getMapView() {
        return mMapView;
    }

    public int getMapDetail() {
        // Reads the detail value stored for the current profile; onCreateView uses it only when
        // there is no saved state.
        return MapSettings.Detail.get(getActivity());
    }

    /**
     * Provide a default map orientation; subclasses may override it.
     */
    public int getMapOrientation() {
        return 0;
    }

    /**
     * Provide a default map presentation; subclasses may override it.
     */
    public int getMapPresentation() {
        return 0;
    }

    /**
     * Called when the action button, labelled with the go string, is clicked.
     */
    public abstract void onActionButtonClicked();

    protected void enterBrowseMapMode() {
        // Only sets the flag; nothing in this class changes the live map presentation when it
        // flips.
        mBrowseMap = true;
    }

    protected void exitBrowseMapMode() {
        mBrowseMap = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Short-circuit order matters: once mBrowseMap is true neither detector sees the event,
        // and the scale detector is fed only when the gesture detector returns false.
        if (mBrowseMap || mGestureDetector.onTouchEvent(event) || mScaleDetector.onTouchEvent(event)) {
            // outside browse mode the detectors are fed for their side effects
        }

        // Returning false leaves the event to the MapView's own touch handling.
        return false;
    }
}
