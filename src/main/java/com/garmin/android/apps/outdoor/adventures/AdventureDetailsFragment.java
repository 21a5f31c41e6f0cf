/*
 * Shows the details of one adventure, using the arguments that the details pager puts into each
 * page's bundle. The screen shows the name, a difficulty colour, an activity icon, the rating,
 * distance, duration, ascent and descent, and collapsible description and content cards. Each
 * non-empty section for tracks, waypoints, geocaches and routes shows a count and, when tapped,
 * opens the matching manager screen. A start/stop button starts navigating the adventure's track
 * and records its main track index in the static activeAdventureGdbIdx. While that adventure is
 * being navigated, the same button opens the rating screen instead. The button's state is worked
 * out in onCreateView and again in onResume, so it updates on return from navigation.
 */
package com.garmin.android.apps.outdoor.adventures;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.geocaching.GeocacheListActivity;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.routes.RouteManagerActivity;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.tracks.TrackManagerActivity;
import com.garmin.android.apps.outdoor.tracks.TrackNavigationManager;
import com.garmin.android.apps.outdoor.util.Time;
import com.garmin.android.apps.outdoor.waypoints.WaypointManagerActivity;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.AdventureDetails;
import com.garmin.android.gal.objs.AdventureInfoAttribute;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.Track;

public class AdventureDetailsFragment extends Fragment {

    /**
     * Tag values for the start/stop button. The click handler compares the tag by reference with
     * STOP_TAG, so the tag must always be set from these constants.
     */
    public static final String START_TAG = "start_tag";
    public static final String STOP_TAG = "stop_tag";
    /**
     * Key for the track parcelable; AdventureDetailsActivity uses it for both the map page and
     * this page.
     */
    public static final String TRACK_ARG = "track";
    /**
     * Extra key that carries getGpxFlogIdx to the track, waypoint, geocache and route screens.
     */
    public static final String ARG_FLOG_IDX = "flog_idx";

    /**
     * Static, so it is shared by every instance in the process; -1 means no adventure has been
     * started from this screen. It is set when navigation starts and compared in onCreateView and
     * onResume.
     */
    public static int activeAdventureGdbIdx = -1;

    private TextView mName;
    private TextView mDistance;
    private TextView mDuration;
    private TextView mAscent;
    private TextView mDescent;
    private RatingBar mRating;

    private ImageView mActivity;

    private ImageButton mStartStopButton;
    private ToggleButton mDescriptionButton;
    private ToggleButton mContentButton;

    private TextView mDescription;

    private AdventureDetails mAdventureDetails;
    private SearchResult mSearchResult;
    private Track mTrack;

    private SearchNearHelper mSearchNearHelper;

    /**
     * Uppercases both the on and off labels. The toggle must already have both texts set. The
     * checked state stays the same, so the section listeners are not fired.
     */
    private static void changeToggleButtonToUpper(ToggleButton toggle) {
        toggle.setTextOn(toggle.getTextOn().toString().toUpperCase());
        toggle.setTextOff(toggle.getTextOff().toString().toUpperCase());

        // Force text update.
        toggle.setChecked(toggle.isChecked());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is retained, so the fields read from the arguments below survive
        // configuration changes.
        setRetainInstance(true);

        mSearchNearHelper = new SearchNearHelper(getArguments());

        // These values come from AdventureDetailsActivity.getItem. The track can be null if the
        // loader delivered no track.
        mAdventureDetails = getArguments().getParcelable(AdventureDetailsActivity.EXTRAS_ADVENTURE_DETAILS);
        mSearchResult = SearchResult.getFromBundle(getArguments());

        mTrack = getArguments().getParcelable(TRACK_ARG);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adventure_details_fragment, container, false);

        boolean isNavigating = false;
        // If the navigation query throws, isNavigating stays false and the button shows start.
        try {
            isNavigating = NavigationManager.isNavigating();
        } catch (GarminServiceException ex) {
            ex.printStackTrace();
        }

        mStartStopButton = (ImageButton) view.findViewById(R.id.start_stop_button);
        // Stop shows only when both conditions hold. For example, if the active index is 5, this
        // main track is 5 and navigation is running, the button shows stop. With the same indexes
        // after navigation has ended, it shows start.
        if (mAdventureDetails.getMainTrkGdbIdx() == AdventureDetailsFragment.activeAdventureGdbIdx && isNavigating) {
            mStartStopButton.setImageResource(R.drawable.adventures_icon_stop);
            mStartStopButton.setTag(STOP_TAG);
        } else {
            mStartStopButton.setImageResource(R.drawable.track_mngr_icn_start);
            mStartStopButton.setTag(START_TAG);
        }

        mStartStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check button state to determine if we are stopping or starting
                // navigation
                if(mStartStopButton.getTag() == STOP_TAG) {
                    // Launch the adventure rating activity
                    Intent adventureRatingIntent = new Intent(getActivity(), AdventureRateActivity.class);
                    // The rating screen receives the search result so it can identify the
                    // adventure being rated.
                    mSearchResult.attachToIntent(adventureRatingIntent);
                    getActivity().startActivity(adventureRatingIntent);
                } else {
                    // Recorded before navigation starts, so that onResume shows stop on return
                    // while navigation is running.
                    AdventureDetailsFragment.activeAdventureGdbIdx = mAdventureDetails.getMainTrkGdbIdx();

                    TrackNavigationManager.navigateTrack(mTrack);
                    Intent intent = new Intent(getActivity(), NavigationMapActivity.class);
                    // Starts the navigation map screen with FLAG_ACTIVITY_TASK_ON_HOME set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    getActivity().startActivity(intent);
                }
            }
        });

        mName= (TextView)view.findViewById(R.id.name);
        mDistance = (TextView)view.findViewById(R.id.distance);
        mDuration = (TextView)view.findViewById(R.id.duration);
        mDescription = (TextView)view.findViewById(R.id.description);
        mAscent = (TextView)view.findViewById(R.id.ascent);
        mDescent = (TextView)view.findViewById(R.id.descent);

        mActivity = (ImageView)view.findViewById(R.id.activity_image);
        mRating = (RatingBar)view.findViewById(R.id.rating);

        mName.setText(mAdventureDetails.getName());

        //set the title background to a difficulty color
        View conditionLayout = view.findViewById(R.id.type_difficulty_rating_layout);
        // The difficulty and activity values come from the search result's attributes, not from
        // mAdventureDetails.
        conditionLayout.setBackgroundColor(AdventureTypeDifficultyRatingDrawable.getDifficultyColor(getActivity(), AdventureInfoAttribute.getDifficulty(mSearchResult)));
        mActivity.setImageDrawable(AdventureTypeDifficultyRatingDrawable.getActivityDrawable(getActivity(), AdventureInfoAttribute.getActivity(mSearchResult)));

        mRating.setRating(AdventureInfoAttribute.getRating(mSearchResult));

        //Force auto units
        float distance = mAdventureDetails.getDistance();
        UnitSettings.UnitValueStrings distanceStrings = UnitSettings.getDistanceStrings(getActivity(), distance, UnitSettings.UnitStyle.AutoUnits);
        // Value and unit strings are joined with no separator.
        mDistance.setText(distanceStrings.value + distanceStrings.units);

        //adventure duration is returned in seconds
        int duration = mAdventureDetails.getDuration();
        // Converts to milliseconds for the formatter; for example, 5400 seconds becomes 5,400,000
        // ms.
        mDuration.setText(Time.formatHoursMinutesWithUnits(duration * 1000));

        //description
        mDescription.setText(mAdventureDetails.getDescription().trim());

        //show/hide description
        final View detailsLayout = view.findViewById(R.id.description_layout);
        final View detailsTitleLayout = view.findViewById(R.id.description_title_layout);
        mDescriptionButton = (ToggleButton) view.findViewById(R.id.description_label);
        // Register a callback to be invoked when checked state changes
        mDescriptionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Expanded: the title's bottom margin is set to zero so it sits flush on the body.
                // Collapsed: the title takes the body's bottom margin so the spacing below the
                // card stays the same. The listener fires only on changes, so the first state
                // comes from the layout.
                if (isChecked) {
                    detailsLayout.setVisibility(View.VISIBLE);
                    // show detailsTitleLayout top corners round, the bottom not
                    detailsTitleLayout.setBackgroundResource(R.drawable.card_top);
                    ViewGroup.MarginLayoutParams detailsMargin = (ViewGroup.MarginLayoutParams) detailsTitleLayout.getLayoutParams();
                    detailsMargin.bottomMargin = 0;
                    detailsTitleLayout.setLayoutParams(detailsMargin);
                } else {
                    detailsLayout.setVisibility(View.GONE);
                    detailsTitleLayout.setBackgroundResource(R.drawable.card_top_shadow);
                    ViewGroup.MarginLayoutParams detailsMargin = (ViewGroup.MarginLayoutParams) detailsLayout.getLayoutParams();
                    ViewGroup.MarginLayoutParams titleMargin = (ViewGroup.MarginLayoutParams) detailsTitleLayout.getLayoutParams();
                    titleMargin.bottomMargin = detailsMargin.bottomMargin;
                    detailsTitleLayout.setLayoutParams(titleMargin);
                }
            }
        });

        // Converts to the user's elevation unit, then rounds to the nearest whole number; for
        // example, 123.6 becomes 124.
        int ascent = Math.round(UnitSettings.toElevation(getActivity(), mAdventureDetails.getAscent()));
        int descent =  Math.round(UnitSettings.toElevation(getActivity(), mAdventureDetails.getDescent()));

        // The label, number and unit abbreviation are joined with no spaces.
        mAscent.setText(getString(R.string.track_details_ascent) + Integer.toString(ascent) + UnitSettings.getElevationUnitStringAbbrev(getActivity()));
        mDescent.setText(getString(R.string.track_details_descent) + Integer.toString(descent) + UnitSettings.getElevationUnitStringAbbrev(getActivity()));

        //content part
        final View contentLayout = view.findViewById(R.id.content_layout);
        final View contentTitleLayout = view.findViewById(R.id.content_title_layout);
        mContentButton = (ToggleButton) view.findViewById(R.id.content_label);
        // show/hide Content
        mContentButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same expand and collapse margin handling as the description card, applied to the
                // content card.
                if (isChecked) {
                    contentLayout.setVisibility(View.VISIBLE);
                    // show contentTitleLayout top corners round, the bottom not
                    contentTitleLayout.setBackgroundResource(R.drawable.card_top);
                    ViewGroup.MarginLayoutParams detailsMargin = (ViewGroup.MarginLayoutParams) contentTitleLayout.getLayoutParams();
                    detailsMargin.bottomMargin = 0;
                    contentTitleLayout.setLayoutParams(detailsMargin);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    contentTitleLayout.setBackgroundResource(R.drawable.card_top_shadow);
                    ViewGroup.MarginLayoutParams detailsMargin = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                    ViewGroup.MarginLayoutParams titleMargin = (ViewGroup.MarginLayoutParams) contentTitleLayout.getLayoutParams();
                    titleMargin.bottomMargin = detailsMargin.bottomMargin;
                    contentTitleLayout.setLayoutParams(titleMargin);
                }
            }
        });

        // Done after the listeners are attached; the checked state is unchanged, so neither card
        // toggles.
        changeToggleButtonToUpper(mDescriptionButton);
        changeToggleButtonToUpper(mContentButton);

        //track
        final View trackLayout = view.findViewById(R.id.tracks_layout);
        // A section with a count of zero is hidden and has no click handler. Otherwise it shows
        // the count and opens the manager screen, with the adventure's getGpxFlogIdx passed as an
        // extra.
        if (mAdventureDetails.getTrackCount() > 0) {
            final TextView trackText = (TextView) view.findViewById(R.id.tracks_number_items);
            trackText.setText(Integer.toString(mAdventureDetails.getTrackCount()));

            trackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), TrackManagerActivity.class);
                    intent.putExtra(ARG_FLOG_IDX, mAdventureDetails.getGpxFlogIdx());
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                }
            });
        } else {
            trackLayout.setVisibility(View.GONE);
        }

        //waypoints
        final View waypointLayout = view.findViewById(R.id.waypoints_layout);
        if (mAdventureDetails.getWaypointCount() > 0) {
            final TextView waypointText = (TextView) view.findViewById(R.id.waypoints_number_items);
            waypointText.setText(Integer.toString(mAdventureDetails.getWaypointCount()));

            waypointLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent waypointManagerIntent = new Intent(Intent.ACTION_VIEW);
                    // The target class is resolved with the application context, and the intent is
                    // then started from the activity.
                    waypointManagerIntent.setClass(getActivity().getApplicationContext(), WaypointManagerActivity.class);
                    waypointManagerIntent.putExtra(ARG_FLOG_IDX, mAdventureDetails.getGpxFlogIdx());
                    getActivity().startActivity(waypointManagerIntent);
                }
            });
        } else {
            waypointLayout.setVisibility(View.GONE);
        }

        //geocaches
        final View geocacheLayout = view.findViewById(R.id.geocaches_layout);
        if (mAdventureDetails.getGeocacheCount() > 0) {
            final TextView geocacheText = (TextView) view.findViewById(R.id.geocaches_number_items);
            geocacheText.setText(Integer.toString(mAdventureDetails.getGeocacheCount()));

            geocacheLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), GeocacheListActivity.class);
                    // The geocache list also receives the search-near options built from this
                    // fragment's arguments.
                    mSearchNearHelper.attachSearchNearOptionsToIntent(intent);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra(ARG_FLOG_IDX, mAdventureDetails.getGpxFlogIdx());
                    startActivity(intent);
                }
            });
        } else {
            geocacheLayout.setVisibility(View.GONE);
        }

        //routes
        final View routesLayout = view.findViewById(R.id.routes_layout);
        if (mAdventureDetails.getRouteCount() > 0) {
            final TextView routesText = (TextView) view.findViewById(R.id.routes_number_items);
            routesText.setText(Integer.toString(mAdventureDetails.getRouteCount()));

            routesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), RouteManagerActivity.class);
                    intent.putExtra(ARG_FLOG_IDX, mAdventureDetails.getGpxFlogIdx());
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                }
            });
        } else {
            routesLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isNavigating = false;
        try {
            isNavigating = NavigationManager.isNavigating();
        } catch (GarminServiceException ex) {
            ex.printStackTrace();
        }

        // Repeats the onCreateView check, because navigation may have started or stopped while
        // another screen was in front.
        if (mAdventureDetails.getMainTrkGdbIdx() == AdventureDetailsFragment.activeAdventureGdbIdx && isNavigating) {
            mStartStopButton.setImageResource(R.drawable.adventures_icon_stop);
            mStartStopButton.setTag(STOP_TAG);
        } else {
            mStartStopButton.setImageResource(R.drawable.track_mngr_icn_start);
            mStartStopButton.setTag(START_TAG);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false, so no menu item is handled here.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
