/*
 * A PagerAdapter that builds one page per guidance point, with its label, an optional ETE time,
 * and either a text distance or a live distance-and-bearing widget. instantiateItem always
 * inflates a new page through getView and adds it to the pager, and destroyItem removes it.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes the pager rebuild all
 * its pages from the current list. The display flags are read only while a page is built, so a
 * change appears once the pages are rebuilt. The route activity setting decides whether a page
 * shows leg distance or cumulative distance.
 */
package com.garmin.android.apps.outdoor.nav;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.RouteSettings;
import com.garmin.android.apps.outdoor.settings.UnitSettings;
import com.garmin.android.apps.outdoor.views.widget.DistanceBearingView;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.gal.objs.GuidancePoint;

import java.util.ArrayList;
import java.util.List;

public class GuidancePointGalleryAdapter extends PagerAdapter {

    private static final long SECONDS_PER_HOUR = 3600L;
    private static final long SECONDS_PER_MIN = 60L;

    /**
     * setPoints stores the caller's list reference and reads the points from it on each page
     * build.
     */
    private List<GuidancePoint> mPoints;
    private LayoutInflater mInflater;
    /**
     * Picks the page layout and whether the time view is looked up; mTime stays null when this is
     * false.
     */
    private boolean mDisplayTimes = true;
    private boolean mDisplayBearing = false;
    private LocationPropagator mLocationPropagator;

    private Context mContext;

    private static class GuidancePointViewHolder {
        TextView mGuidanceText;
        DistanceBearingView mDistanceBearing;
        TextView mDistance;
        TextView mDistanceUnits;
        TextView mTime;
    }

    public GuidancePointGalleryAdapter(Context context, List<GuidancePoint> points) {
        mPoints = points;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public GuidancePointGalleryAdapter(Context context) {
        this(context, new ArrayList<GuidancePoint>());
    }

    public void setDisplayTimes(boolean displayTimes) {
        mDisplayTimes = displayTimes;
    }

    public void setDisplayBearing(boolean displayBearing) {
        mDisplayBearing = displayBearing;
    }

    public void setPoints(List<GuidancePoint> points) {
        mPoints = points;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPoints.size();
    }

    public Object getItem(int position) {
        return mPoints.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * instantiateItem calls this with a null convertView, so from there the inflate branch always
     * runs; a passed-in view must carry a GuidancePointViewHolder as its tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        GuidancePoint point = (GuidancePoint)getItem(position);

        if(convertView == null) {  // if it's not recycled, initialize some attributes
            if(mDisplayTimes) {
                convertView = mInflater.inflate(R.layout.guidance_point_gallery_item, null);
            } else {
                convertView = mInflater.inflate(R.layout.guidance_point_gallery_item_notime, null);
            }
            GuidancePointViewHolder holder = new GuidancePointViewHolder();
            holder.mGuidanceText = (TextView)convertView.findViewById(R.id.guidance_text);
            holder.mDistanceBearing = (DistanceBearingView)convertView.findViewById(R.id.distance_bearing);
            holder.mDistance = (TextView)convertView.findViewById(R.id.distance);
            holder.mDistanceUnits = (TextView)convertView.findViewById(R.id.distance_units);
            if(mDisplayTimes) {
                holder.mTime = (TextView)convertView.findViewById(R.id.time);
            }
            // Keeps the looked-up views on the page so the code below can find them through
            // getTag.
            convertView.setTag(holder);
            convertView.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        GuidancePointViewHolder holder = (GuidancePointViewHolder)convertView.getTag();
        holder.mGuidanceText.setText(point.getLabel());
        if(mDisplayTimes) {
            // The ETE is split into hours, minutes and seconds. Example: 3725 s gives 1 h, 2 min,
            // 5 s, and the leftover seconds round it up to "01:03". 7199 s rounds to 60 minutes,
            // which carries over to "02:00".
            long time = point.getETEInSeconds();
            long hours =  time / SECONDS_PER_HOUR;
            long minutes = (time % SECONDS_PER_HOUR) / SECONDS_PER_MIN;
            long seconds = (time % SECONDS_PER_HOUR ) % SECONDS_PER_MIN;
            if(hours > 0) {
                // Round up to the next minute when showing hours
                if(seconds > 0) {
                    minutes++;
                    if(minutes > 59) {
                        hours++;
                        minutes = 0;
                    }
                }
            } else if ((time % SECONDS_PER_HOUR) % SECONDS_PER_MIN > 0 &&
                       (time % SECONDS_PER_HOUR) % SECONDS_PER_MIN < 1) {
                seconds = 1;
            }
            // Both cases use the same two-field pattern: hours:minutes for an hour or more,
            // otherwise minutes:seconds. For example, 125 s shows as "02:05".
            if (hours > 0) {
                holder.mTime.setText(String.format("%02d:%02d", hours, minutes));
            } else {
                holder.mTime.setText(String.format("%02d:%02d", minutes, seconds));
            }
            // When the time shows all zeros, the point's own cumulative distance is set to 0.
            // Because this changes the shared point object, the non-direct distance below then
            // reads zero.
            if (hours == 0 && minutes == 0 && seconds == 0) {
                point.setCumulativeDist(0.0f);
            }
        }

        RouteSettings.RouteActivity routeActivity = RouteSettings.RouteActivity.Setting.get(mContext);
        float dist;
        // Direct routing shows each point's leg distance; every other route activity shows the
        // running cumulative distance.
        if (routeActivity == RouteSettings.RouteActivity.RTE_ACTIVITY_DIRECT) {
            dist = point.getLegDist();
        } else {
            dist = point.getCumulativeDist();
        }
        
        // The bearing branch hides the text distance and units. The other branch shows them again
        // but does not touch the bearing widget's visibility.
        if(mDisplayBearing) {
            holder.mDistanceBearing.setDestinationLocation(point.getPosn().toLocation());
            holder.mDistanceBearing.enableLocationUpdates(mLocationPropagator);
            holder.mDistanceBearing.setVisibility(View.VISIBLE);
            holder.mDistance.setVisibility(View.GONE);
            holder.mDistanceUnits.setVisibility(View.GONE);
        } else {
            // Formats the distance in navigation units as separate value and unit strings.
            UnitSettings.UnitValueStrings strings = UnitSettings.getDistanceStrings(mContext, dist, UnitSettings.UnitStyle.NavUnits);
            holder.mDistance.setText(strings.value);
            holder.mDistanceUnits.setText(strings.units);
            holder.mDistance.setVisibility(View.VISIBLE);
            holder.mDistanceUnits.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View)view);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View view = getView(position, null, collection);
        collection.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Each page takes 95% of the pager's width, so a strip of the next page stays visible.
     */
    @Override
    public float getPageWidth(int position) {
        return 0.95f;
    }

    public void setLocationPropagator(LocationPropagator propagator) {
    	mLocationPropagator = propagator;
    }

    public LocationPropagator getLocationPropagator() {
    	return mLocationPropagator;

    }    
}
