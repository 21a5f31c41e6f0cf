/*
 * Shows the guidance points one page at a time in a GuidancePointGallery, with previous and next
 * buttons. The buttons, page swipes and gallery share one index, mCurrentPoint, which each path
 * updates before calling enableButtons. While the activity is resumed, a Handler loop reloads the
 * point list off the UI thread and hands it to the gallery. It checks every second while
 * navigating and every ten seconds otherwise. A navigation broadcast closes the screen once the
 * service reports that navigation has stopped. In direct-to mode the activity also acts as the
 * gallery's LocationPropagator, passing listener registration on to a helper.
 */
package com.garmin.android.apps.outdoor.nav;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.service.NavigationService;
import com.garmin.android.apps.outdoor.settings.RouteSettings;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.framework.util.location.LocationPropagatorHelper;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;
import com.garmin.android.gal.widget.StaticMapView;

import java.util.ArrayList;
import java.util.List;

public class GuidancePointInfoActivity extends Activity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, LocationPropagator {
	public static final String GUIDANCE_HAS_TIMES = "has_times";
	public static final String CURRENT_POINT = "current_point";
	private static final int STATE_INACTIVE = 0;
	private static final int STATE_ACTIVE = 1;
	private static final int NAVIGATING_DELAY = 1000;
	private static final int NOT_NAVIGATING_DELAY = 10000;
	private ImageButton mNext;
	private ImageButton mPrevious;
	private GuidancePointGallery mGallery;
	private List<GuidancePoint> mPoints;
	private int mCurrentPoint;
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts arrive only while the
	 * activity is in the foreground.
	 */
	private NavStateChangeReceiver mReceiver = new NavStateChangeReceiver();
	private Handler mHandler;
	private boolean mDisplayTimes = true;
	// Location propagator helper for keeping the
	// mapview bearing up to date when in direct-to.
    protected LocationPropagatorHelper mLocPropagatorHelper;
    private boolean mTrackNav = false;
    
	/**
	 * Only one instance is used, so removeCallbacks in onPause can find and cancel a pending run.
	 */
	private UpdateRunnable mRunnable = new UpdateRunnable();

	/**
	 * Read by UpdateRunnable to decide whether to post itself again; STATE_ACTIVE from onResume
	 * until onPause.
	 */
	private int mUpdateState;
	private boolean mActivePointsOnly = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidance_point_info);

		Intent data = getIntent();

		// The first list is loaded on the UI thread so the gallery has points before the first
		// background refresh arrives.
		mPoints = GuidancePointHelper.getActiveGuidancePoints(this, mActivePointsOnly);

		// A saved index takes precedence over the caller's extra. If a bundle lacks the key,
		// getInt yields 0, and a missing extra also gives 0.
		if (savedInstanceState != null) {
			mCurrentPoint = savedInstanceState.getInt(CURRENT_POINT);
		} else {
			mCurrentPoint = data.getIntExtra(CURRENT_POINT, 0);
		}

		mGallery = (GuidancePointGallery) findViewById(R.id.guidance_point_gallery);
		mGallery.onCreate((StaticMapView) findViewById(R.id.map), savedInstanceState);
		mGallery.setPoints(mPoints);
		mGallery.setCurrentItem(mCurrentPoint);
		mGallery.setOnPageChangeListener(this);
		mDisplayTimes = data.getBooleanExtra(GUIDANCE_HAS_TIMES, true);
		
		// If in direct-to mode, then set up a location propagator helper
		// that listens for location updates.
		
		RouteSettings.RouteActivity ra = (RouteSettings.RouteActivity.Setting.get(this));
		// Direct-to mode overrides the caller's GUIDANCE_HAS_TIMES extra and always hides times.
		// Only in this mode is the helper created and the gallery given this activity as its
		// propagator.
		if (ra == RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT ) {

			mDisplayTimes = false;
			mLocPropagatorHelper = new LocationPropagatorHelper(this);

			mGallery.setDisplayBearing(true);
			mGallery.setLocationPropagator(this);
		}
		mGallery.setDisplayTimes(mDisplayTimes);

		mPrevious = (ImageButton) findViewById(R.id.previous_guidance_point);
		mNext = (ImageButton) findViewById(R.id.next_guidance_point);

		mPrevious.setOnClickListener(this);
		mNext.setOnClickListener(this);

		// Runs only after mPoints and mCurrentPoint are set, because it reads both.
		enableButtons();
		
		// Created here so that onResume, which always follows onCreate, can post to it.
		mHandler = new Handler();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mGallery.onDestroy(isFinishing());
	}

	@Override
	public void onResume() {
		super.onResume();
		NavigationService.registerForBroadcasts(this, mReceiver);
		mUpdateState = STATE_ACTIVE;
		// The first refresh waits the short one-second delay whatever the navigation state is.
		mHandler.postDelayed(mRunnable, NAVIGATING_DELAY);
		if (mLocPropagatorHelper != null)
		{	// if direct-to mode then location updates
			// are turned on/off at resume / pause
			mLocPropagatorHelper.onActivityResume();
		}
	}

	@Override
	public void onPause() {
		NavigationService.unregisterForBroadcasts(this, mReceiver);
		// Going inactive stops the runnable from re-posting, and a run already queued is removed.
		mUpdateState = STATE_INACTIVE;
		mHandler.removeCallbacks(mRunnable);
		super.onPause();
		
		if (mLocPropagatorHelper != null)
		{
			mLocPropagatorHelper.onActivityPause();
		}
	}

	private void enableButtons() {
		mPrevious.setEnabled(mCurrentPoint > 0);
		// With 3 points at index 2, previous is enabled and next is disabled. With 1 point, or an
		// empty list at index 0, both buttons are disabled.
		mNext.setEnabled(mPoints.size() > 1 && mCurrentPoint < mPoints.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous_guidance_point:
			// The bounds checks keep the index in range even if a click arrives for a button that
			// was just disabled.
			if (mCurrentPoint > 0)
				mCurrentPoint--;
			break;
		case R.id.next_guidance_point:
			if (mCurrentPoint < mPoints.size() - 1)
				mCurrentPoint++;
			break;
		}
		mGallery.setCurrentItem(mCurrentPoint);
		enableButtons();
	}

	@Override
	public void onPageSelected(int arg0) {
		mGallery.onPageSelected(arg0);
		// Swipes reach the shared index through this callback instead of onClick.
		mCurrentPoint = arg0;
		enableButtons();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	private class UpdateRunnable implements Runnable {
		@Override
		public void run() {
			// Stays 0 if the service call throws, so a failed query falls back to the slow
			// ten-second interval.
			int navState = 0;
			try {
				IGarminOsService service = ServiceManager.getService();
				navState = service.getNavState();
				updateGuidancePoints();
			} catch (final GarminServiceException e) {
			} catch (final RemoteException e) {
			}
			// 1 is STATE_ACTIVE. Once onPause sets the state inactive, the loop stops re-posting
			// itself.
			if (mUpdateState == 1) {
				if (navState == 0) {
					mHandler.postDelayed(this, NOT_NAVIGATING_DELAY);
				} else {
					mHandler.postDelayed(this, NAVIGATING_DELAY);
				}
			}
		}
	}

	private class NavStateChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				final IGarminOsService service = ServiceManager.getService();
				// Any navigation broadcast triggers the check, but the screen closes only when
				// navigation has ended. Service errors leave it open.
				if (!service.isNavigating()) {
					GuidancePointInfoActivity.this.finish();
				}
			} catch (final RemoteException e) {

			} catch (final GarminServiceException e) {

			}
		}
	}

	private void updateGuidancePoints() {
		new AsyncTask<Void, Void, List<GuidancePoint>>() {

			@Override
			protected List<GuidancePoint> doInBackground(Void ... params) {
				List<GuidancePoint> ret;
				try {
					// This runs on a background thread. When not navigating, or on a service
					// error, an empty list is returned and the gallery is cleared.
					if (ServiceManager.getService().isNavigating()) {
						// Written here and read in onPostExecute; the AsyncTask ordering makes
						// this write visible there.
						mTrackNav = ServiceManager.getService().isTrackNavigating();
						RouteSettings.RouteActivity ra = RouteSettings.RouteActivity.Setting.get(GuidancePointInfoActivity.this);
						if (ra != RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT) { 
							// Outside direct-to mode the offset variant of the list is used;
							// direct-to uses the same call as onCreate.
							ret = GuidancePointHelper.getOffsetActiveGuidancePoints(GuidancePointInfoActivity.this, mActivePointsOnly);
						} else {
							ret = GuidancePointHelper.getActiveGuidancePoints(GuidancePointInfoActivity.this, mActivePointsOnly);
						}
						return ret;
					}
				} catch (GarminServiceException e) {
				} catch (RemoteException e) {
				}
				return new ArrayList<GuidancePoint>();
			}

			@Override
			public void onPostExecute(final List<GuidancePoint> points) {
				mPoints = points;
				if (!mTrackNav && !mTrackNav) {
					RouteSettings.RouteActivity ra = RouteSettings.RouteActivity.Setting.get(GuidancePointInfoActivity.this);
					if (ra != RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT) {
						try {
							int i = NavigationManager.getActiveGuidancePoint();
							if (i < mPoints.size()) {
								GuidancePoint p = mPoints.get(i);
								// A point closer than 20 in cumulative distance with under one
								// second of ETE is treated as reached. For example, active index 3
								// with distance 12 and ETE 0 becomes 4.
								if (p.getCumulativeDist() < 20f && p.getETEInSeconds() < 1) {
									i += 1;
								}
								// When mActivePointsOnly is true, index 0 is passed instead of the
								// computed index.
								if (!mActivePointsOnly) {
									mGallery.setActiveIndex(i);
								} else {
									mGallery.setActiveIndex(0);
								}
							}
						} catch (GarminServiceException e) {
							e.printStackTrace();
						}
					}
				}
				// The new list goes to the gallery after the active index is set, on both paths.
				mGallery.setPoints(mPoints);
			}
		}.execute();

	}

	@Override
	public void requestLocationUpdates(LocationListener listener) {
		// Valid only in direct-to mode, the only case where onCreate creates the helper and hands
		// this propagator to the gallery.
		mLocPropagatorHelper.requestLocationUpdates(listener);
	}

	@Override
	public void removeUpdates(LocationListener listener) {
		mLocPropagatorHelper.removeUpdates(listener);
	}

}
