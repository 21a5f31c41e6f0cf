/*
 * A ViewPager that shows one guidance point per page and keeps a static map on the selected point.
 * onCreate must run first: it builds the adapter, creates the map and, for route navigation that
 * is not direct, turns on the active route. Page changes arrive at onPageSelected, which calls
 * updateMap only when the selected index really changes; setCurrentItem calls it itself when the
 * item stays the same, because the pager reports no selection then. updateMap shows either a plain
 * place or a turn on the map and then offsets the map's focal point. setPoints shifts the current
 * page when a revised route has a different length.
 */
package com.garmin.android.apps.outdoor.nav;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.settings.RouteSettings;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.service.ServiceManager;
import com.garmin.android.gal.widget.StaticMapView;

import java.util.List;

public class GuidancePointGallery extends ViewPager implements ViewPager.OnPageChangeListener {

    /**
     * Null until onCreate; the setters below check it so they can be called earlier.
     */
    private GuidancePointGalleryAdapter mAdapter;
    private StaticMapView mMap;
    /**
     * The point navigation is heading to; setActiveIndex moves the pager along with it.
     */
    private int mActiveIndex;
    /**
     * Starts at -1 so the first selection, even of page 0, still updates the map.
     */
    private int mSelectedIndex = -1;
    /**
     * Length of the previous point list, which setPoints compares with the new list to shift the
     * current page.
     */
    private int mNumPoints;
    /**
     * The display flags are kept here as well, so values set before onCreate are passed to the
     * adapter when it is built.
     */
    private boolean mDisplayTimes = true;
    private boolean mDisplayBearing = false;

    public GuidancePointGallery(Context context) {
        super(context);
        init(context);
    }

    public GuidancePointGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuidancePointGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOnPageChangeListener(this);
        // Keeps three pages on each side alive, so close neighbours are not rebuilt on each swipe.
        setOffscreenPageLimit(3);
    }

    public void onCreate(StaticMapView map, Bundle savedInstanceState) {
        mAdapter = new GuidancePointGalleryAdapter(getContext());
        mAdapter.setDisplayTimes(mDisplayTimes);
        mAdapter.setDisplayBearing(mDisplayBearing);
        setAdapter(mAdapter);

        try {
            // mMap is assigned before createMap, so setFocalPoint and onDestroy still reach it if
            // a later step throws; any exception here is only printed.
            mMap = map;
            mMap.createMap(0, 0, 3);
            
            // Show the active route when navigating a route that is not direct
            
            RouteSettings.RouteActivity routeActivity = RouteSettings.RouteActivity.Setting.get(OutdoorApplication.getAppContext());

            if (ServiceManager.getService().isRouteNavigating() && routeActivity != RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT) {
                mMap.useActiveRoute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onDestroy(boolean isFinishing) {
        // The map is always destroyed, and it is also told to finish when the host is finishing.
        if (mMap != null) {
            mMap.onDestroy();
            if (isFinishing) {
                mMap.onFinish();
            }
        }
    }

    public void setDisplayTimes(boolean displayTimes) {
        mDisplayTimes = displayTimes;
        if (mAdapter != null) {
            mAdapter.setDisplayTimes(displayTimes);
        }
    }

    public void setDisplayBearing(boolean displayBearing) {
        mDisplayBearing = displayBearing;
        if (mAdapter != null) {
            mAdapter.setDisplayBearing(displayBearing);
        }
    }

    public void setPoints(List<GuidancePoint> points) {
        mAdapter.setPoints(points);
        mAdapter.notifyDataSetChanged();

        // Correct for revised route
        int move = mNumPoints - points.size();
        int item = getCurrentItem();
        int newItem = item - move;
        if(newItem < 0) {
            newItem = 0;
        }
        setCurrentItem(newItem);
        // If points were removed but the page index stayed the same (for example, clamped at 0),
        // onPageSelected sees an unchanged index and skips the map, yet a different point now sits
        // there, so the map is updated directly.
        if(move > 0 && newItem == item) {
            updateMap(newItem);
        }
        mNumPoints = points.size();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void setCurrentItem(int item) {
        // The old item is read before the super call changes it; if it equals the requested item
        // the pager gives no selection callback, so one is made here.
        int currentItem = getCurrentItem();
        super.setCurrentItem(item);
        if (currentItem == item) {
            onPageSelected(item);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the page that is already selected does not review the map again.
        if (position != mSelectedIndex) {
            mSelectedIndex = position;
            updateMap(position);
        }
    }

    private void updateMap(int position) {
    	// Depending on whether we're navigating, and
    	// which activity we're navigating with we 
    	// may have different things to do on the map
	    	
        if(mAdapter.getCount() != 0) {
            try {
                RouteSettings.RouteActivity routeActivity = RouteSettings.RouteActivity.Setting.get(OutdoorApplication.getAppContext());

                // During track navigation or direct routing the point is wrapped as a Place with
                // its label and coordinates and reviewed as a place; during other route navigation
                // it is reviewed as a turn.
                if (ServiceManager.getService().isTrackNavigating()
                        || routeActivity == RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT) {
                    GuidancePoint point = (GuidancePoint) mAdapter.getItem(position);
                    Place place = new SearchResult();
                    place.setName(point.getLabel());
                    place.setLatitude(point.getPosn().getLatitude());
                    place.setLongitude(point.getPosn().getLongitude());
                    mMap.reviewPoint(place);
                } else {
                    mMap.reviewTurn((GuidancePoint) mAdapter.getItem(position));
                }

            } catch (RemoteException e) {
                // Ignore, don't have service connection
            } catch (GarminServiceException e) {
                // Ignore
            }
            // Runs even when a service call above failed, so the focal offset is set again after
            // each review.
            setFocalPoint();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setFocalPoint();
    }

    /**
     * In landscape the focal point moves left by half the pager width, and in portrait down by
     * half its height. Example: a 400-pixel-high portrait pager gives setFocalPoint(0, 200).
     */
    private void setFocalPoint() {
        if (mMap != null) {
            Configuration config = getContext().getResources().getConfiguration();
            
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int x = getWidth() / 2;
                mMap.setFocalPoint(-x, 0);
            } else {
                int y = getHeight() / 2;
                mMap.setFocalPoint(0, y);
            }
        }
    }

    public int getActiveIndex() {
        return mActiveIndex;
    }

    public void setActiveIndex(int activeIndex) {
        // The pager follows only when it was showing the point just before the new active one.
        // Example: page 2 showing and the active index goes from 2 to 3, so it scrolls to page 3;
        // if the user had swiped to page 5, it stays there.
        if (activeIndex != mActiveIndex) {
            int currentIndex = getCurrentItem();
            mActiveIndex = activeIndex;
            if (currentIndex == mActiveIndex - 1) {
                setCurrentItem(mActiveIndex, true);
            }
        }
    }

    public void setLocationPropagator(LocationPropagator locationPropagator) {
    	// Ignored before onCreate, because the adapter does not exist yet.
    	if (mAdapter != null) {
    		mAdapter.setLocationPropagator(locationPropagator);
    	}
    }
    
}
