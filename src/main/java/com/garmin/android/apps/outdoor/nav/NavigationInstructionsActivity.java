/*
 * Lists guidance points in a GuidancePointAdapter and keeps them current while the activity is
 * resumed. A Handler loop reloads the list on a background thread, every second while navigating
 * and every ten seconds otherwise. Each result sets the adapter's active index and, outside
 * direct-to mode, its nav info, with an optional scroll. A broadcast that finds navigation stopped
 * triggers an immediate refresh. Tapping a row either moves the route target in manual direct-to
 * mode or opens GuidancePointInfoActivity. Touching the list stops auto-scrolling; Back can
 * restore it.
 */
package com.garmin.android.apps.outdoor.nav;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.apps.outdoor.service.NavigationService;
import com.garmin.android.apps.outdoor.settings.RouteSettings;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.framework.util.location.LocationPropagatorHelper;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class NavigationInstructionsActivity extends ListActivity implements LocationPropagator {
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_INACTIVE = 0;
    private GuidancePointAdapter mAdapter;
    private List<GuidancePoint> mPoints = null;
    private boolean mTrackNav = false;
    
    private NavStateChangeReceiver mReceiver = new NavStateChangeReceiver();
    private static final int NAVIGATING_DELAY = 1000;
    private static final int NOT_NAVIGATING_DELAY = 10000;

    private Handler mHandler;
    private UpdateRunnable mRunnable = new UpdateRunnable();
    private int mUpdateState;
    private boolean mAutoScroll = true;
    private boolean mActivePointsOnly = true;

    // Location propagator helper for keeping the
    // mapview bearing up to date when in direct-to.
    protected LocationPropagatorHelper mLocPropagatorHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, adapter, handler and location helper used by onResume and onPause are
        // created only inside this branch.
        if (GarminOsService.ensureGarminOsAvailable(this)) {
        	setContentView(R.layout.nav_instructions);
        	setupNoGuidanceText();
        	
        	// If in direct-to mode, then use the uninterrupted/raw nav
        	// guidance points
        	RouteSettings.RouteActivity ra = (RouteSettings.RouteActivity.Setting.get(this));
        	// mTrackNav is still false here, so the adapter always starts with false for that
        	// argument.
        	mAdapter = new GuidancePointAdapter(this, ra == RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT, mTrackNav);

        	setListAdapter(mAdapter);
        	mHandler = new Handler();

        	getListView().setOnTouchListener(new View.OnTouchListener() {
        		@Override
        		public boolean onTouch(View v, MotionEvent event) {
        			// Returning false lets the list still scroll and handle clicks; the touch only
        			// turns off auto-scrolling.
        			mAutoScroll = false;
        			return false;
        		}

        	});

        	// Need location propagation. Note that we'll let the adapter turn
            // the location updates on when it's time to present the dist/bearing information.
            mLocPropagatorHelper = new LocationPropagatorHelper(this);
            mAdapter.setLocationPropagator(this);
        	  
            RouteSettings.RouteDirectTransition trans = RouteSettings.RouteDirectTransition.Setting.get(NavigationInstructionsActivity.this);
            try {
                // The manual-transition hint is evaluated once, at creation. Service errors leave
                // it hidden.
                if (ServiceManager.getService().isNavigating() && !ServiceManager.getService().isTrackNavigating()
                        && ra == RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT
                        && trans == RouteSettings.RouteDirectTransition.RTE_TRANSITION_MANUAL) {
                	findViewById(R.id.manual_transition_text).setVisibility(View.VISIBLE);
                	findViewById(R.id.separator).setVisibility(View.VISIBLE);
                }
            } catch (RemoteException e) {
            } catch (GarminServiceException e) {
            }
		}
    }

    private void setupNoGuidanceText() {
        TextView text = (TextView) getListView().getEmptyView();
        text.setText(R.string.active_route_no_route);
        text.setGravity(Gravity.CENTER);
	}

	@Override
    public void onResume() {
        super.onResume();
        mUpdateState = STATE_ACTIVE;
        // Unlike the single-point screen, the first refresh is posted immediately instead of after
        // a delay.
        mHandler.post(mRunnable);
        NavigationService.registerForBroadcasts(this, mReceiver);
        // Turn on location updates.
        mLocPropagatorHelper.onActivityResume();
        
    }

    @Override
    public void onPause() {
        NavigationService.unregisterForBroadcasts(this, mReceiver);
        mUpdateState = STATE_INACTIVE;
        mHandler.removeCallbacks(mRunnable);
        // Turn off location updates.
        mLocPropagatorHelper.onActivityPause();

        super.onPause();
    }
    
    @Override
    public void onBackPressed() {
    	// With auto-scroll off and the full list shown, Back first re-enables auto-scroll and
    	// scrolls to the active point. A second Back leaves the screen. When mActivePointsOnly is
    	// true, Back always leaves.
    	if (!mActivePointsOnly && !mAutoScroll) {
    		mAutoScroll = true;
    		try {
    			int i = NavigationManager.getActiveGuidancePoint();
    			getListView().smoothScrollToPositionFromTop(i, 0);
    		} catch (GarminServiceException e) {
    		}
    	} else {
    		super.onBackPressed();
    	}
    }

    private class NavStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Refreshes only when navigation has stopped, so the list is emptied at once
                // instead of at the next poll.
                if (!ServiceManager.getService().isNavigating()) {
                    updateGuidancePoints();
                }
            } catch (RemoteException e) {

            } catch (GarminServiceException e) {
            }
        }
    }

    private class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            // A failed service call leaves this at 0 and selects the slow interval.
            int navState = 0;
            try {
                IGarminOsService service = ServiceManager.getService();
                navState = service.getNavState();
                updateGuidancePoints();
            } catch (GarminServiceException e) {
            } catch (RemoteException e) {
            }
            if (mUpdateState == STATE_ACTIVE) {
                if (navState == 0) {
                    mHandler.postDelayed(this, NOT_NAVIGATING_DELAY);
                } else {
                    mHandler.postDelayed(this, NAVIGATING_DELAY);
                }
            }
        }
    }

    private void updateGuidancePoints() {
        new AsyncTask<Void, Void, List<GuidancePoint>>() {

            @Override
            protected List<GuidancePoint> doInBackground(Void ... params) {
                List<GuidancePoint> ret;
                try {
                    if (ServiceManager.getService().isNavigating()) {
                        mTrackNav = ServiceManager.getService().isTrackNavigating();
                        // This always uses the unoffset list in both modes. When not navigating,
                        // or on error, the task returns an empty list.
                        ret = GuidancePointHelper.getActiveGuidancePoints(NavigationInstructionsActivity.this, mActivePointsOnly);
                        return ret;
                    }
                } catch (GarminServiceException e) {
                } catch (RemoteException e) {
                }
                return new ArrayList<GuidancePoint>();
            }

            @Override
            public void onPostExecute(List<GuidancePoint> points) {
                mPoints = points;
                // During track navigation the active index and nav info are left unchanged.
                if (!mTrackNav) {
                	RouteSettings.RouteActivity ra = (RouteSettings.RouteActivity.Setting.get(NavigationInstructionsActivity.this));
                	if (ra != RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT) {
                		if (!mActivePointsOnly) {
                			try {
                				int i = NavigationManager.getActiveGuidancePoint();
                				mAdapter.setActiveIndex(i);
                				if (mAutoScroll) {
                					getListView().smoothScrollToPositionFromTop(i, 0);
                				}
                			} catch (GarminServiceException e) {
                			}
                		} else {
                			mAdapter.setActiveIndex(0);
                		}
                		// Nav info is updated only outside direct-to mode.
                		try {
                			mAdapter.setNavInfo(NavigationManager.getNavInfo());
                		} catch (GarminServiceException e) {
                		}
                	} else {
                		try {
                			// In direct-to mode the service's active index is used as is, with no
                			// scrolling.
                			int i = NavigationManager.getActiveGuidancePoint();
                			mAdapter.setActiveIndex(i);
                		} catch (GarminServiceException e) {
                		}
                	}
                }
                // The list is set last, after the active index and nav info, on every path.
                mAdapter.set(mPoints);
            }

        }.execute();

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	RouteSettings.RouteActivity ra = (RouteSettings.RouteActivity.Setting.get(NavigationInstructionsActivity.this));
    	if (ra == RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT && !mTrackNav) {
    		// only allow jumping points in raw navigation mode
    		RouteSettings.RouteDirectTransition trans = RouteSettings.RouteDirectTransition.Setting.get(NavigationInstructionsActivity.this);
    		int direct = mAdapter.getActiveIndex();
    		// For example, in manual direct-to mode with active row 2, tapping row 5 makes 5
    		// active and sends it to the service. Tapping row 2 opens its details instead. The
    		// adapter is updated before the service call, and the next poll reapplies the
    		// service's index.
    		if (direct != position && trans == RouteSettings.RouteDirectTransition.RTE_TRANSITION_MANUAL) {
    			mAdapter.setActiveIndex(position);
    			try {
					ServiceManager.getService().setRouteWaypoint(position);
				} catch (RemoteException e) {
				} catch (GarminServiceException e) {
				}
    		} else {
                launchGuidancePointInfoActivity(position);
    		}
    	} else {
            launchGuidancePointInfoActivity(position);
    	}
    }
    
    private void launchGuidancePointInfoActivity(int position) {
        Intent intent = new Intent(NavigationInstructionsActivity.this, GuidancePointInfoActivity.class);
        intent.putExtra(GuidancePointInfoActivity.CURRENT_POINT, position);
        // The detail screen shows times unless track navigation was seen on the last refresh.
        intent.putExtra(GuidancePointInfoActivity.GUIDANCE_HAS_TIMES, !mTrackNav);
        startActivity(intent);
	}

	@Override
	public void requestLocationUpdates(LocationListener listener) {
		// The helper exists whenever onCreate passed its service check, which is also when the
		// adapter received this propagator.
		mLocPropagatorHelper.requestLocationUpdates(listener);
	}

	@Override
	public void removeUpdates(LocationListener listener) {
		mLocPropagatorHelper.removeUpdates(listener);
	}
}
