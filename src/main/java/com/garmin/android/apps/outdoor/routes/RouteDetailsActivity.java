/*
 * Hosts a route in a three-page swipe pager: map at page 0, the point list at page 1 and the
 * elevation plot at page 2. The route comes from the intent extra, or from saved state, where it
 * is taken from the list fragment so edits survive. The starting page is the saved page if there
 * is one, otherwise the map for ACTION_VIEW and the point list for any other action. As the list
 * fragment's listener, the activity turns a point tap into a switch to the map page centered on
 * that point and passes route updates on to the map fragment.
 */
package com.garmin.android.apps.outdoor.routes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.elevationplot.ElevationPlotFragment;
import com.garmin.android.apps.outdoor.views.widget.CustomViewPager;
import com.garmin.android.apps.outdoor.views.widget.elevationplot.ElevationPlotView;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.UserRoute;
import com.garmin.android.gal.objs.UserRoutePoint;
import com.garmin.android.gal.widget.MapView;

/**
 * This activity is used to show the details of a route.
 */
public class RouteDetailsActivity extends Activity implements RouteDetailFragment.RouteDetailsEventListener {

    SectionsPagerAdapter mSectionsPagerAdapter;
    CustomViewPager mViewPager;
    RouteDetailFragment mDetailFragment;
    RouteReviewMapFragment mMapFragment;
    /**
     * Updated by onPageSelected and saved in onSaveInstanceState; the pager itself does not save
     * state.
     */
    private int mCurrentPage = 1;

    /**
     * The pager adapter passes this route to the map and list fragments when it builds them.
     */
    UserRoute mRoute;

    public static final String USERROUTE_EXTRA = "route";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_details);

        // Set up action bar.
        final ActionBar actionBar = getActionBar();

        // Display up arrow
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        // The pager's own state saving is turned off; the page is restored from mCurrentPage in
        // onCreate instead.
        mViewPager.setSaveEnabled(false);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With 3 pages and a limit of 2, every page sits within 2 of the current one, so all three
        // fragments stay alive and the map can receive route updates while the list is showing.
        mViewPager.setOffscreenPageLimit(2);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int pageindex) {
                mCurrentPage = pageindex;
            }

        });

        mRoute = getIntent().getParcelableExtra(USERROUTE_EXTRA);

        if (null != savedInstanceState) {
            // A saved state without the key starts on page 0.
            mCurrentPage = savedInstanceState.getInt("mCurrentPage", 0);
            mViewPager.setCurrentItem(mCurrentPage);
            // Replaces the intent's route with the copy saved from the list fragment.
            mRoute = savedInstanceState.getParcelable(USERROUTE_EXTRA);
        } else if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(0);
        }

        setTitle(mRoute.getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mCurrentPage", mCurrentPage);
        // mDetailFragment is set only when the adapter builds page 1, so it must exist by the time
        // state is saved.
        outState.putParcelable("route", mDetailFragment.getRoute());
    }

    /**
     * A dummy fragment representing a section of the app, but that simply
     * displays dummy text.
     */
    public static class DummySectionFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        public DummySectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            TextView textView = new TextView(getActivity());
            textView.setGravity(Gravity.CENTER);
            textView.setText(Integer.toString(getArguments().getInt(
                    ARG_SECTION_NUMBER)));
            return textView;
        }
    }


    /**
     * FragmentStatePagerAdapter builds pages through getItem, and each build of page 0 or 1
     * replaces the matching field in the activity.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page:
            // the point list, the elevation plot, or otherwise the route map.

            Fragment fragment;
            Bundle args;
            // The default branch covers page 0 and any position other than 1 and 2.
            switch (position) {
                default: {
                    fragment = mMapFragment = new RouteReviewMapFragment();

                    args = new Bundle();
                    args.putParcelable(RouteDetailFragment.USERROUTE_ARG, mRoute);

                    fragment.setArguments(args);
                    break;
                }

                case 1: {
                    mDetailFragment = new RouteDetailFragment();
                    args = new Bundle();
                    args.putParcelable(RouteDetailFragment.USERROUTE_ARG, mRoute);
                    mDetailFragment.setArguments(args);
                    // Without this call, taps and edits in the list would not reach the map.
                    mDetailFragment.setListener(RouteDetailsActivity.this);
                    fragment = mDetailFragment;
                    break;
                }

                case 2: {
                    fragment = new ElevationPlotFragment();
                    args = new Bundle();
                    // The plot reads the route through a fixed route index rather than through the
                    // UserRoute object.
                    args.putInt("plot_view_mode", ElevationPlotView.PlotViewMode.ELEVATION_DISTANCE_SAVED_ROUTE.ordinal());
                    args.putInt("route_track_index", RouteDetailFragment.UDB_RVW_RTE_IDX);
                    args.putBoolean("embedded", true);
                    fragment.setArguments(args);
                    break;
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 get a null title.
            String title = null;

            switch (position) {
                case 0:
                    title = RouteDetailsActivity.this.getString(R.string.title_route_details_map);
                    break;
                case 1:
                    title = RouteDetailsActivity.this.getString(R.string.title_route_details_points);
                    break;
                case 2:
                    title = RouteDetailsActivity.this.getString(R.string.title_route_details_elev_plot);
                    break;
            }

            return title;
        }
    }

    @Override
    public void onUserRoutePointSelected(UserRoutePoint point) {
        // The map page is shown even when the map fragment has not been built yet.
        mViewPager.setCurrentItem(0);

        if (mMapFragment == null) {
            return;
        }

        MapView map = mMapFragment.getMapView();
        if (map != null) {
            SearchResult result = new SearchResult (point.getPosition().toLocation());
            // Using the point as both corners of the box centers the map on that point.
            map.centerOnBox(point.getPosition().toLocation(), point.getPosition().toLocation());
        }
    }

    @Override
    public void onRouteUpdated(UserRoute updatedRoute) {
        // The update is dropped if the map page has not been built.
        if (mMapFragment != null) {
            mMapFragment.updateRoute(updatedRoute);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                // Use NavUtils in the Support Package to ensure proper
                // handling of Up.
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;
            }

            default: {
                // Items handled by fragments, such as the list fragment's menu, fall through to
                // the default handling.
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }
}
