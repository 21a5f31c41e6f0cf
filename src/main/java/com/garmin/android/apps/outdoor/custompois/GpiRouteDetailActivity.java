/*
 * Shows a GPI route in a two-page pager, map first and point details second. Before that, it sets
 * the route for review in the native layer off the main thread. onCreate hides the pager behind a
 * progress bar and starts SetRouteTask. When the task finishes, onSetRouteTaskComplete attaches
 * the pager adapter and swaps the progress bar for the pager. onDestroy cancels the task and
 * breaks its link to the activity.
 */
package com.garmin.android.apps.outdoor.custompois;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ProgressBar;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.views.widget.CustomViewPager;
import com.garmin.android.gal.jni.CustomPoisManager;
import com.garmin.android.gal.objs.SearchResult;

/**
 * Activity to show GPI route details (map and route points).
 * Shows a view pager that contains route map details and route
 * point details
 * 
 */
public class GpiRouteDetailActivity extends Activity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private CustomViewPager mViewPager;
    private ProgressBar mProgress;
    /**
     * Held only so onDestroy can cancel the task and clear its activity reference.
     */
    private SetRouteTask mSetRouteTask;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpi_route_details_activity);
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setVisibility(View.GONE);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);
		SetRouteTask task = new SetRouteTask(this);
		mSetRouteTask = task;
		task.execute();
	}

	@Override
	protected void onDestroy() {
		if (mSetRouteTask != null) {
			// Once cancelled, AsyncTask does not call onPostExecute, so a task that finishes after
			// destruction never touches this activity; nulling mActivity also drops the reference.
			mSetRouteTask.cancel(false);
			mSetRouteTask.mActivity = null;
			mSetRouteTask = null;
		}
		super.onDestroy();
	}

	/**
	 * Static, so it holds no implicit reference to the activity; the only link is mActivity, which
	 * onDestroy clears.
	 */
	private static class SetRouteTask extends AsyncTask<Void, Void, Void> {
	    private GpiRouteDetailActivity mActivity;
	    private SearchResult mRoute;
	    
	    public SetRouteTask(GpiRouteDetailActivity parent) {
            mActivity = parent;
            // Read in the constructor on the main thread, from the same "gpi_route" extra the
            // detail fragment reads.
            mRoute = (SearchResult) parent.getIntent().getParcelableExtra("gpi_route");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; the pager is not built until this returns.
            CustomPoisManager.setGpiRouteReview(mRoute);
            return null;
        }
        
        @Override
        protected void onPostExecute(Void param) {
            mActivity.onSetRouteTaskComplete();
        }
	}

    private void onSetRouteTaskComplete() {
        // The adapter is attached only now, so no page fragment is created before the route has
        // been set.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }	

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the tab views
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

        	Fragment fragment;
        	switch(position) {
                // Position 1 is the points list; 0 and any other value give the map, matching
                // getCount of 2.
                case 1: // List view
                    fragment = new GpiRouteDetailFragment();
                    break;

                default: // Map view - 0 or anything else
                    fragment = new GpiRouteMapFragment();
        	}
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	String title;
        	switch (position) {
                case 0:
                    title = getString(R.string.title_route_details_map);
                    break;

                case 1:
                    title = getString(R.string.title_route_details_points);
                    break;

                default:
                    title = null;
                    break;
        	}
            return title;
        }
    }
}
