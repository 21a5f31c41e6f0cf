/*
 * Shows one adventure in three swipeable pages: a map, the details and the photos. onCreate reads
 * the search result from the launching intent and fetches the adventure details for it. If that
 * fetch throws, the activity finishes at once. Otherwise it starts a loader for the adventure's
 * main track. Only when the track arrives does onLoadFinished build the pager, so every page is
 * created after mAdventureDetails, mSearchResult and mTrack are set. SectionsPagerAdapter reads
 * those three fields when it builds each page's argument bundle.
 */
package com.garmin.android.apps.outdoor.adventures;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.tracks.TrackLoader;
import com.garmin.android.apps.outdoor.views.widget.CustomViewPager;
import com.garmin.android.gal.jni.AdventureManager;
import com.garmin.android.gal.objs.AdventureDetails;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.Track;

public class AdventureDetailsActivity extends Activity implements LoaderManager.LoaderCallbacks<Object>{

    /**
     * Key for the details parcelable in each page's argument bundle; AdventureDetailsFragment
     * reads the details back with this same key.
     */
    public static final String EXTRAS_ADVENTURE_DETAILS = "extras_adventure_details";

    SectionsPagerAdapter mSectionsPagerAdapter;
    CustomViewPager mViewPager;

    /**
     * Id of the only loader, which both onLoadFinished and onLoaderReset switch on.
     */
    private static final int LOADER_TRACK = 0;
    AdventureDetails mAdventureDetails;
    SearchResult mSearchResult;
    Track mTrack;

    /**
     * Reassigned each time getItem builds the map page, so it holds the most recently created map
     * fragment.
     */
    AdventureMapFragment mMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_details);

        mSearchResult = SearchResult.getFromIntent(getIntent());

        try {
            // If the lookup fails, the activity finishes and returns before initLoader, so no
            // loader or pager is ever set up.
            mAdventureDetails = AdventureManager.getAdventureDetails(GdbDataAttribute.getGdbIdx(mSearchResult));
        } catch (GarminServiceException e) {
            e.printStackTrace();
            finish();
            return;
        }

        // Must come after mAdventureDetails is set, because onCreateLoader reads the main track
        // index from it.
        getLoaderManager().initLoader(LOADER_TRACK, null, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        TrackLoader loader = new TrackLoader(this);
        int trackId = mAdventureDetails.getMainTrkGdbIdx();
        // A value of -1 means there is no main track, so setTrackId is skipped and the loader is
        // returned as constructed.
        if (trackId != -1) {
            loader.setTrackId(trackId);
        }
        Loader<? extends Object> tempLoader = loader;
        // Going through the wildcard type lets the compiler accept the unchecked cast to the
        // Loader<Object> that the callbacks interface needs.
        return (Loader<Object>) tempLoader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
        case LOADER_TRACK:
            mTrack = (Track)data;

            // The adapter is built here rather than in onCreate so that pages 0 and 1 receive the
            // loaded track in their arguments. Each delivery of track data creates a fresh
            // adapter.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

            mViewPager = (CustomViewPager) findViewById(R.id.pager);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // Opens on the details page, with the map to its left and the photos to its right.
            mViewPager.setCurrentItem(1);

            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        switch (loader.getId()) {
        case LOADER_TRACK:
            // Any page built after this point gets a null track in its arguments.
            mTrack = null;

            break;
        }
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // Each page gets a new bundle holding the details parcelable and the search result;
            // the track is added only for the map and details pages.
            Bundle args = new Bundle();
            args.putParcelable(EXTRAS_ADVENTURE_DETAILS, mAdventureDetails);
            mSearchResult.attachToBundle(args);

            switch (position) {
            case 1: {
                final AdventureDetailsFragment adventureDetailsFragment = new AdventureDetailsFragment();
                fragment = adventureDetailsFragment;

                args.putParcelable(AdventureDetailsFragment.TRACK_ARG, mTrack);
                adventureDetailsFragment.setArguments(args);
            } break;

            case 2: {
                final AdventurePhotosFragment adventurePhotosFragment = new AdventurePhotosFragment();
                fragment = adventurePhotosFragment;

                adventurePhotosFragment.setArguments(args);
            } break;

            // Position 0, and any position outside 0 to 2, produces the map page. getCount returns
            // 3, so in practice only position 0 reaches this branch.
            case 0: // DROP THROUGH
            default:
                fragment = mMapFragment = new AdventureMapFragment();

                args.putParcelable(AdventureDetailsFragment.TRACK_ARG, mTrack);
                mMapFragment.setArguments(args);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed page count; getItem and getPageTitle handle exactly positions 0, 1 and 2.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;

            switch (position) {
            case 0:
                title = getString(R.string.geocache_map);
                break;
            case 1:
                title = getString(R.string.details);
                break;
            case 2:
                title = getString(R.string.photos);
                break;
            default:
                // Positions outside 0 to 2 get no title.
                title = null;
            }

            return title;
        }
    }

}
