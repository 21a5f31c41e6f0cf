/*
 * Shows one grid of symbol buttons per waypoint category and returns the tapped symbol to the
 * calling activity. Once the activity exists, populateGrids picks a column count from the display
 * rotation, derives a square cell width and starts one PopulateGridTask per category. Each task
 * clears its GridLayout on the UI thread, builds buttons in the background through populateGrid,
 * then adds them on the UI thread. A tap stores the symbol's ordinal in the result Intent and
 * finishes the activity. When the view is destroyed the tasks are cancelled, which stops
 * populateGrid from building further buttons.
 */
package com.garmin.android.apps.outdoor.waypoints;

import static com.garmin.android.gal.objs.BmpSymbol.BitmapHandleType.*;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.BmpSymbol.BitmapHandleType;

public class IconSelectionFragment extends Fragment implements OnClickListener
{
    /**
     * Column counts for portrait and landscape; populateGrids picks one from the display rotation
     * and divides the usable width by it.
     */
    private static final int NUM_COLS_PORT = 5;
    private static final int NUM_COLS_LAND = 10;

    /**
     * Symbols for each category grid, in the order their buttons are added; one symbol may sit in
     * several lists, e.g. BMP_SYM_GOLF appears in the marker, outdoor and POI lists.
     */
    private static final BitmapHandleType[] mMarkerIcons = {
        BMP_SYM_BLUE_FLAG,
        BMP_SYM_GREEN_FLAG,
        BMP_SYM_RED_FLAG,
        BMP_SYM_CIVIL_FLAG,
        BMP_SYM_BLUE_PIN,
        BMP_SYM_GREEN_PIN,
        BMP_SYM_RED_PIN,
        BMP_SYM_GOLF,
        BMP_SYM_BLUE_BLOCK,
        BMP_SYM_GREEN_BLOCK,
        BMP_SYM_RED_BLOCK,
        BMP_SYM_STADIUM,
        BMP_SYM_BUOY_AMBER,
        BMP_SYM_BUOY_BLACK,
        BMP_SYM_BUOY_BLUE,
        BMP_SYM_BUOY_GREEN,
        BMP_SYM_BUOY_ORANGE,
        BMP_SYM_BUOY_RED,
        BMP_SYM_BUOY_VIOLET,
        BMP_SYM_BUOY_WHITE,
        BMP_SYM_SML_CTY,
        BMP_SYM_MED_CTY,
        BMP_SYM_LRG_CTY,
        BMP_SYM_CROSSING,
        BMP_SYM_HOUSE,
        BMP_SYM_FHS_FACILITY,
        BMP_SYM_LODGE,
        BMP_SYM_MUSEUM,
    };

    private static final BitmapHandleType[] mOutdoorIcons = {
        BMP_SYM_CAMP,
        BMP_SYM_TRAIL_HEAD,
        BMP_SYM_PARK,
        BMP_SYM_FOREST,
        BMP_SYM_SUMMIT,
        BMP_SYM_FISH,
        BMP_SYM_GEOCACHE,
        BMP_SYM_GEOCACHE_FND,
        BMP_SYM_PICNIC,
        BMP_SYM_RESTROOMS,
        BMP_SYM_SHOWERS,
        BMP_SYM_BEACH,
        BMP_SYM_RV_PARK,
        BMP_SYM_SCENIC,
        BMP_SYM_SNOWSKI,
        BMP_SYM_SWIMMING,
        BMP_SYM_SKIING,
        BMP_SYM_GOLF,
        BMP_SYM_BIKE_SIGN,
        BMP_SYM_DRINKING_WTR,
        BMP_SYM_TUNNEL,
        BMP_SYM_PARACHUTE,
        BMP_SYM_GLIDER,
        BMP_SYM_ULTRALIGHT,
    };
    
    private static final BitmapHandleType[] mHuntingIcons = {
        BMP_SYM_UPLAND_GAME,
        BMP_SYM_WATERFOWL,
        BMP_SYM_FURBEARER,
        BMP_SYM_DEER,
        BMP_SYM_SMALL_GAME,
        BMP_SYM_COVEY,
        BMP_SYM_COVER,
        BMP_SYM_TREED_QUARRY,
        BMP_SYM_WATER_SOURCE,
        BMP_SYM_FOOD_SOURCE,
        BMP_SYM_TRACKS,
        BMP_SYM_BLOOD_TRAIL,
        BMP_SYM_TRUCK,
        BMP_SYM_ATV,
        BMP_SYM_LODGE,
        BMP_SYM_CAMP,
        BMP_SYM_BLIND,
        BMP_SYM_TREE_STAND,
    };

    private static final BitmapHandleType[] mMarineIcons = {
        BMP_SYM_ANCHOR,
        BMP_SYM_FISH,
        BMP_SYM_MOB,
        BMP_SYM_DIVE1,
        BMP_SYM_DIVE2,
        BMP_SYM_BEACH,
        BMP_SYM_SKULL,
        BMP_SYM_BEACON,
        BMP_SYM_WBUOY,
        BMP_SYM_WRECK,
        BMP_SYM_RBCN,
        BMP_SYM_HORN,
        BMP_SYM_CONTROLLED_AREA,
        BMP_SYM_RESTRICTED,
        BMP_SYM_DANGER,
        BMP_SYM_KNIFE,
        BMP_SYM_BRIDGE,
        BMP_SYM_DAM,
        BMP_SYM_SWIMMING,
        BMP_SYM_BOAT_RAMP,
        BMP_SYM_SKIING,
        BMP_SYM_RESTROOMS,
        BMP_SYM_FUEL,
        BMP_SYM_CAMP,
    };

    private static final BitmapHandleType[] mCivilIcons = {
        BMP_SYM_HOUSE,
        BMP_SYM_FHS_FACILITY,
        BMP_SYM_BUILDING,
        BMP_SYM_CHURCH,
        BMP_SYM_CEMETERY,
        BMP_SYM_HORN,
        BMP_SYM_TALL_TOWER,
        BMP_SYM_SHORT_TOWER,
        BMP_SYM_RBCN,
        BMP_SYM_OIL_FIELD,
        BMP_SYM_MINE,
        BMP_SYM_DRINKING_WTR,
        BMP_SYM_SCHOOL,
        BMP_SYM_CROSSING,
        BMP_SYM_CIVIL_FLAG,
        BMP_SYM_BRIDGE,
        BMP_SYM_POLICE,
        BMP_SYM_BELL,
    };
    
    private static final BitmapHandleType[] mTransportationIcons = {
        BMP_SYM_CAR,
        BMP_SYM_CAR_RENTAL,
        BMP_SYM_CAR_REPAIR,
        BMP_SYM_FUEL,
        BMP_SYM_GAS_PLUS_TWN,
        BMP_SYM_WEIGH_STTN,
        BMP_SYM_AIRPORT,
        BMP_SYM_SCHOOL,
        BMP_SYM_TRUCK_STOP,
        BMP_SYM_WRECKER,
        BMP_SYM_TUNNEL,
        BMP_SYM_TOLL_BOOTH,
        BMP_SYM_RESTROOMS,
        BMP_SYM_KNIFE,
        BMP_SYM_LODGING,
        BMP_SYM_CROSSING,
        BMP_SYM_BRIDGE,
        BMP_SYM_PARKING,
    };

    private static final BitmapHandleType[] mNavaidIcons = {
        BMP_SYM_BUOY_AMBER,
        BMP_SYM_BUOY_BLACK,
        BMP_SYM_BUOY_BLUE,
        BMP_SYM_BUOY_GREEN_WHITE,
        BMP_SYM_BUOY_GREEN,
        BMP_SYM_BUOY_GREEN_RED,
        BMP_SYM_BUOY_ORANGE,
        BMP_SYM_BUOY_RED_GREEN,
        BMP_SYM_BUOY_RED_WHITE,
        BMP_SYM_BUOY_RED,
        BMP_SYM_BUOY_VIOLET,
        BMP_SYM_BUOY_WHITE,
        BMP_SYM_BUOY_WHITE_GREEN,
        BMP_SYM_BUOY_WHITE_RED,
        BMP_SYM_WBUOY,
        BMP_SYM_RBCN,
        BMP_SYM_HORN,
        BMP_SYM_BEACON,
    };

    private static final BitmapHandleType[] mSignIcons = {
        BMP_SYM_SHPNG_CART,
        BMP_SYM_PICNIC,
        BMP_SYM_PHONE,
        BMP_SYM_AIRPORT,
        BMP_SYM_RESTROOMS,
        BMP_SYM_INFO,
        BMP_SYM_KNIFE,
        BMP_SYM_LODGING,
        BMP_SYM_SHOWERS,
        BMP_SYM_BOAT_RAMP,
        BMP_SYM_SKIING,
        BMP_SYM_SWIMMING,
        BMP_SYM_FITNESS,
        BMP_SYM_ICESKATE,
        BMP_SYM_1ST_AID,
        BMP_SYM_PHARMACY,
        BMP_SYM_PARKING,
        BMP_SYM_CROSSING,
        BMP_SYM_TRAIL_HEAD,
        BMP_SYM_BIKE_SIGN,
        BMP_SYM_SKULL,
        BMP_SYM_SNOWSKI,
        BMP_SYM_BRIDGE,
        BMP_SYM_DAM,
    };

    private static final BitmapHandleType[] mPoiIcons = {
        BMP_SYM_FUEL,
        BMP_SYM_GAS_PLUS_TWN,
        BMP_SYM_DOLLAR,
        BMP_SYM_BAR,
        BMP_SYM_STORE,
        BMP_SYM_MOVIE,
        BMP_SYM_FASTFOOD,
        BMP_SYM_PIZZA,
        BMP_SYM_KNIFE,
        BMP_SYM_LODGING,
        BMP_SYM_SHPNG_CART,
        BMP_SYM_AIRPORT, 
        BMP_SYM_FITNESS,
        BMP_SYM_FACES, 
        BMP_SYM_1ST_AID,
        BMP_SYM_PHARMACY,
        BMP_SYM_POST_OFC,
        BMP_SYM_MUSEUM,
        BMP_SYM_GOLF,
        BMP_SYM_BALL,
        BMP_SYM_BOWLING,
        BMP_SYM_AMUSE_PK,
        BMP_SYM_STADIUM,
        BMP_SYM_ZOO,
    };

    /**
     * Key of the result extra; the value stored under it is the symbol's enum ordinal as an int,
     * not a name.
     */
    public static final String SYMBOL_NAME_EXTRA = "SYMBOL_NAME";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.iconselection, container, false);
        return v;
    }

    @Override 
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because the tasks call getActivity().findViewById
        // on the grids, so both the activity and the inflated layout must already be in place.
        populateGrids();
    }
    
    /**
     * One task per category grid, kept so onDestroyView can cancel each one.
     */
    PopulateGridTask mMarkerTask;
    PopulateGridTask mOutdoorTask;
    PopulateGridTask mHuntingTask;
    PopulateGridTask mMarineTask;
    PopulateGridTask mCivilTask;
    PopulateGridTask mTransportationTask;
    PopulateGridTask mNavaidsTask;
    PopulateGridTask mSignsTask;
    PopulateGridTask mPoiTask;
    PopulateGridTask mCustomTask;

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        // cancel(true) makes isCancelled() true, so populateGrid's loop ends early, and AsyncTask
        // skips onPostExecute for a cancelled task, so no buttons are added to the torn-down view.
        mMarkerTask.cancel(true);
        mOutdoorTask.cancel(true);
        mHuntingTask.cancel(true);
        mMarineTask.cancel(true);
        mCivilTask.cancel(true);
        mTransportationTask.cancel(true);
        mNavaidsTask.cancel(true);
        mSignsTask.cancel(true);
        mPoiTask.cancel(true);

        if (mCustomTask != null)
        {
            mOutdoorTask.cancel(true);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        Intent result = new Intent();
        // The tag set in populateGrid is the symbol itself; its ordinal goes into the Intent, so
        // the receiver must read it against the same enum ordering.
        result.putExtra(SYMBOL_NAME_EXTRA, ((BitmapHandleType) v.getTag()).ordinal());
        // The result is set before finish() so the caller receives RESULT_OK together with this
        // Intent.
        getActivity().setResult(Activity.RESULT_OK, result);

        getActivity().finish();
    }

    private void populateGrids()
    {
        int numCols = 0;
        Point screenSize = new Point();
        // getSize fills screenSize with the display width and height in pixels; only the width is
        // used below.
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // Rotations 90 and 270 get 10 columns; 0 and 180 get 5.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
        {
            numCols = NUM_COLS_LAND;
        }
        else
        {
            numCols = NUM_COLS_PORT;
        }
        
        // Cell side in pixels, with 30 pixels taken off before dividing; e.g. a width of 480 in
        // portrait gives (480 - 30) / 5 = 90, and 800 in landscape gives (800 - 30) / 10 = 77
        // after integer truncation.
        int colWidth = (screenSize.x - 30) / numCols;

        // Every task shares the same cell width; the array passed to execute arrives as params[0]
        // in doInBackground.
        mMarkerTask = new PopulateGridTask(R.id.markerGrid, colWidth);
        mMarkerTask.execute(mMarkerIcons);
        mOutdoorTask = new PopulateGridTask(R.id.outdoorGrid, colWidth);
        mOutdoorTask.execute(mOutdoorIcons);
        mHuntingTask = new PopulateGridTask(R.id.huntingGrid, colWidth);
        mHuntingTask.execute(mHuntingIcons);
        mMarineTask = new PopulateGridTask(R.id.marineGrid, colWidth);
        mMarineTask.execute(mMarineIcons);
        mCivilTask = new PopulateGridTask(R.id.civilGrid, colWidth);
        mCivilTask.execute(mCivilIcons);
        mTransportationTask = new PopulateGridTask(R.id.transportationGrid, colWidth);
        mTransportationTask.execute(mTransportationIcons);
        mNavaidsTask = new PopulateGridTask(R.id.navaidsGrid, colWidth);
        mNavaidsTask.execute(mNavaidIcons);
        mSignsTask = new PopulateGridTask(R.id.signsGrid, colWidth);
        mSignsTask.execute(mSignIcons);
        mPoiTask = new PopulateGridTask(R.id.poiGrid, colWidth);
        mPoiTask.execute(mPoiIcons);  
    }

    /**
     * Returns an array the same length as iconArray with one square button per symbol, in the same
     * order. If the task is cancelled mid-loop, the remaining slots stay null; onPostExecute does
     * not run in that case.
     */
    private ImageButton[] populateGrid(int colWidth, BitmapHandleType[] iconArray, PopulateGridTask task)
    {
        ImageButton[] btnIconArray = new ImageButton[iconArray.length];

        ImageButton ithBtn = null;
        BitmapHandleType ithIcon;

        int i = 0;
        while (i < iconArray.length && !task.isCancelled())
        {
            ithIcon = iconArray[i];
            ithBtn = new ImageButton(getActivity());
            // Width and height both equal colWidth, which makes the cells square; the minimum
            // sizes set below match, so the button cannot shrink under that size.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = colWidth;
            lp.height = colWidth;
            lp.setGravity(Gravity.CENTER);
            ithBtn.setLayoutParams(lp);
            ithBtn.setMinimumHeight(colWidth);
            ithBtn.setMinimumWidth(colWidth);
            // CENTER_INSIDE scales an image down only when it is larger than the cell and keeps
            // its aspect ratio; smaller images stay centred at their own size.
            ithBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // onClick reads this tag back to find which symbol was tapped.
            ithBtn.setTag(ithIcon);
            ithBtn.setOnClickListener(this);
            // A null background drops the default button frame, so only the symbol image shows.
            ithBtn.setBackgroundDrawable(null);
            // WaypointSymbol maps the symbol to a drawable resource id.
            ithBtn.setImageDrawable(getResources().getDrawable(WaypointSymbol.getImageResource(ithIcon)));

            btnIconArray[i] = ithBtn;

            i++;
        }

        return btnIconArray;
    }

    /**
     * Takes the symbol array as its input and produces the buttons as its result; mGrid is the
     * view id of the target GridLayout and mIconWidth is the cell side in pixels.
     */
    private class PopulateGridTask extends AsyncTask<BitmapHandleType[] , Void, ImageButton[]>
    {
        private int mGrid;
        private int mIconWidth;

        public PopulateGridTask(int grid, int iconWidth)
        {
            mGrid = grid;
            mIconWidth = iconWidth;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before the background work and clears any earlier buttons, so
            // populating the same grid again does not duplicate them.
            GridLayout grid = (GridLayout) getActivity().findViewById(mGrid);
            grid.removeAllViews();
        }

        @Override
        protected ImageButton[] doInBackground(BitmapHandleType[]... params)
        {
            // params[0] is the single array passed to execute.
            return populateGrid(mIconWidth, params[0], this);
        }

        @Override
        protected void onPostExecute(ImageButton[] result)
        {
            // Runs on the UI thread and adds the buttons in array order.
            GridLayout grid = (GridLayout) getActivity().findViewById(mGrid);
            for (ImageButton b : result)
            {
                grid.addView(b);
            }
        }
    }
}
