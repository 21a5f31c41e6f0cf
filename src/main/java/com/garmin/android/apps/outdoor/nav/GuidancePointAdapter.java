/*
 * Binds guidance points into list rows and marks the row at the active index with bold text and a
 * coloured selection bar. populate picks each row's distance: the active row uses the live
 * distance to the next turn from the NavInfo given to setNavInfo, if one is set, and every other
 * row uses its stored leg distance. A direct route that is not track navigation shows a live
 * distance-and-bearing widget fed by the LocationPropagator; any other case shows an arrow icon
 * and a fixed distance. The setters only store their values, so a change appears the next time
 * rows are populated.
 */
package com.garmin.android.apps.outdoor.nav;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.adapter.AbstractListAdapter;
import com.garmin.android.apps.outdoor.resources.ResourceManager;
import com.garmin.android.apps.outdoor.views.widget.DistanceBearingView;
import com.garmin.android.apps.outdoor.views.widget.UnitValueView;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.gal.objs.GuidancePoint;
import com.garmin.android.gal.objs.NavInfo;

public class GuidancePointAdapter extends AbstractListAdapter<GuidancePoint> {

    /**
     * Together with mDirectRoute this picks the display in populate: only "direct and not track
     * navigation" uses the bearing widget.
     */
    private boolean mTrackNav;
    private boolean mDirectRoute;
    private int mActiveIndex;
    private NavInfo mNavInfo;
    private Context mContext;
    private LocationPropagator mLocationPropagator;

    private static class GuidancePointViewHolder extends ViewHolderBase {
        View mSelectionBar;
        TextView mGuidanceText;
        ImageView mIcon;
        UnitValueView mDistance;
        DistanceBearingView mDistanceBearing;
    }

    public GuidancePointAdapter(Context context, boolean directRoute, boolean trackNav) {
        // The direct flag also picks the row layout, so it cannot change after construction;
        // populate checks the distance view for null before styling it.
        super(context, directRoute ? R.layout.guidance_point_direct_list_item : R.layout.guidance_point_list_item);
        mContext = context;
        mDirectRoute = directRoute;
        mTrackNav = trackNav;
        mActiveIndex = 0;
        mNavInfo = null;
    }

    @Override
    protected ViewHolderBase createViewHolder(View view, int position) {
        GuidancePointViewHolder holder = new GuidancePointViewHolder();
        holder.mSelectionBar = view.findViewById(R.id.selection_bar);
        holder.mGuidanceText = (TextView)view.findViewById(R.id.guidance_text);
        holder.mIcon = (ImageView)view.findViewById(R.id.guidance_point_icon);
        holder.mDistance = (UnitValueView)view.findViewById(R.id.guidance_point_distance);
        holder.mDistanceBearing = (DistanceBearingView)view.findViewById(R.id.distanceBearing);
        return holder;
    }

    @Override
    protected void populate(ViewHolderBase viewHolder, int position, GuidancePoint point) {
        GuidancePointViewHolder holder = (GuidancePointViewHolder)viewHolder;
        float dist;
        // Only the active row can use NavInfo, because its distance to the next turn is measured
        // from the current position; without NavInfo it falls back to the leg distance like any
        // other row.
        if (position == mActiveIndex) {
            if (mNavInfo != null) {
                dist = mNavInfo.getDistanceToNextTurn();
            } else {
                dist = point.getLegDist();
            }
        } else {
            dist = point.getLegDist();
        }

        holder.mGuidanceText.setText(point.getLabel());
        // Example: a direct route with track navigation off gets the bearing widget aimed at the
        // point's position; with track navigation on, the same point gets an icon and the distance
        // chosen above.
        if (!mTrackNav && mDirectRoute) {
        	holder.mDistanceBearing.setDestinationLocation(point.getPosn().toLocation());
        	holder.mDistanceBearing.enableLocationUpdates(mLocationPropagator);
        } else {
        	holder.mIcon.setImageResource(ResourceManager.getArrowIconResId(point.getIcon()));
        	holder.mDistance.setDistance(dist);
        }

        // Both branches set the typeface and bar colour, so a row that once showed the active
        // point loses its highlight when populated for another position.
        if (position == mActiveIndex) {
            holder.mGuidanceText.setTypeface(null, Typeface.BOLD);
            holder.mSelectionBar.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_blue_dark));
            if (holder.mDistance != null) {
                holder.mDistance.setTypeface(null, Typeface.BOLD);
            }
        } else {
            holder.mGuidanceText.setTypeface(null, Typeface.NORMAL);
            holder.mSelectionBar.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            if (holder.mDistance != null) {
                holder.mDistance.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Stores the index only; nothing is redrawn here.
     */
    public void setActiveIndex(int activeIndex) {
        mActiveIndex = activeIndex;
    }

    public int getActiveIndex() {
        return mActiveIndex;
    }

    public void setNavInfo(NavInfo info) {
        mNavInfo = info;
    }

    public NavInfo getNavInfo() {
        return mNavInfo;
    }
    
    public void setLocationPropagator(LocationPropagator locationPropagator) {
    	mLocationPropagator = locationPropagator;
    }

}
