/*
 * Backs a list of waypoints that have proximity alarms, showing each waypoint's name, its alarm
 * radius converted to the chosen display unit, and a photo thumbnail or symbol image. The adapter
 * keeps a reference to the list it is given, so deleteItem changes the caller's list. Taps on a
 * row's radius text report that row's waypoint to a RadiusClickListener. Building a row's image
 * may ask the waypoint service for a missing photo reference and store it on the waypoint.
 */
package com.garmin.android.apps.outdoor.proximity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.util.Convert;
import com.garmin.android.apps.outdoor.util.FilePath;
import com.garmin.android.apps.outdoor.waypoints.WaypointSymbol;
import com.garmin.android.gal.objs.BmpSymbol;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.ServiceManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Adapter for managing waypoint list display.
 */
public class ProximityAlarmAdapter extends BaseAdapter
{

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder
    {
        ImageView mImage;
        TextView mTitle;
        TextView mRadius;
    }

    /**
     * Receives the waypoint of the row whose radius text was tapped.
     */
    public interface RadiusClickListener
    {
        public void onRadiusClicked(Waypoint waypoint);
    }

    /**
     * Held by reference, not copied; it must be a resizable list for deleteItem to work.
     */
    private List<Waypoint> mAlarms;
    private Context mContext;
    private RadiusClickListener mRadiusClickListener;

    public ProximityAlarmAdapter(Context context, List<Waypoint> waypoints,
            RadiusClickListener rlistener)
    {
        mContext = context;
        mAlarms = waypoints;
        mRadiusClickListener = rlistener;
    }

    @Override
    public int getCount()
    {
        return mAlarms.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mAlarms.get(position);
    }

    /**
     * Removes by equality rather than position; passing notify only for the last of several
     * removals refreshes the list once.
     */
    public void deleteItem(Waypoint wp, boolean notify)
    {
        mAlarms.remove(wp);
        if (notify)
        {
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.proximity_alarm_item, parent, false);

            // View Holder pattern
            holder = new ViewHolder();
            holder.mImage = (ImageView) convertView.findViewById(R.id.image);
            holder.mTitle = (TextView) convertView.findViewById(R.id.text);
            holder.mRadius = (TextView) convertView.findViewById(R.id.radius);
            convertView.setTag(holder);
        }
        else
        {
            // A recycled row already carries its holder from the branch above.
            holder = (ViewHolder) convertView.getTag();
        }

        Waypoint wp = (Waypoint) getItem(position);
        holder.mTitle.setText(wp.getName());

        String format = "%s %s";
        String value = "#";
        float radius;
        String units;
        // Radii are stored in meters; the default branch covers meters and any unit not listed.
        // Whole-unit choices use pattern "#", which rounds to an integer, while kilometers, miles
        // and nautical miles keep up to two decimals: 1500 m in kilometers gives 1.5, shown as
        // "1.5" followed by the kilometers abbreviation.
        switch (ProximityAlarmSettings.RadiusDisplayUnitSetting.get(mContext))
        {
        default:
            radius = wp.getProximityDistance();
            units = mContext.getString(R.string.radius_units_meters_abbr);
            break;
        case FEET:
            radius = Convert.metersToFeet(wp.getProximityDistance());
            units = mContext.getString(R.string.radius_units_feet_abbr);
            break;
        case YARDS:
            radius = Convert.metersToYards(wp.getProximityDistance());
            units = mContext.getString(R.string.radius_units_yards_abbr);
            break;
        case KILOMETERS:
            radius = Convert.metersToKm(wp.getProximityDistance());
            units = mContext.getString(R.string.radius_units_kilometers_abbr);
            value = "#.##";
            break;
        case MILES:
            radius = Convert.metersToMiles(wp.getProximityDistance());
            units = mContext.getString(R.string.radius_units_miles_abbr);
            value = "#.##";
            break;
        case NAUTICAL:
            radius = Convert.metersToNauticalMiles(wp.getProximityDistance());
            units = mContext.getString(R.string.radius_units_nautical_abbr);
            value = "#.##";
            break;

        }

        holder.mRadius.setText(String.format(format, new DecimalFormat(value).format(radius), units));

        // A fresh listener per bind captures the current position, so a recycled row reports its
        // current item, not the one it first showed.
        holder.mRadius.setOnClickListener(new RadiusOnClickListener(position));

        Drawable d = getImage(wp);
        holder.mImage.setImageDrawable(d);

        return convertView;

    }

    /**
     * Picks the row image in order: the waypoint's cached image file name, else the photo
     * reference fetched from the service; then that file's thumbnail; then the waypoint's symbol
     * resource, with the blue flag when that resource is missing. It returns null when there is no
     * thumbnail and the symbol is BMP_SYM_NULL, which clears any image left on a recycled row.
     */
    private Drawable getImage(Waypoint waypoint)
    {
        BmpSymbol.BitmapHandleType symbol = waypoint.getSymbol();

        String imageFile = null;
        try
        {
            imageFile = waypoint.getImageFileName();

            if ((imageFile == null) || (imageFile.isEmpty()))
            {
                // On a service failure imageFile keeps its earlier null or empty value, and the
                // symbol path below is used.
                imageFile = ServiceManager.getService().getWaypointPhotoReference(
                        waypoint.getIdx());
                // Stored on the waypoint so later binds of the same object skip the service call
                // when the reference is non-empty.
                waypoint.setImageFileName(imageFile);
            }
        }
        catch (RemoteException e)
        {
            // ignore, leave imageFile null
        }
        catch (GarminServiceException e)
        {
            // ignore, leave imageFile null
        }

        Drawable drawable = null;
        if ((imageFile != null) && (!imageFile.isEmpty()))
        {
            // Only the base name of the stored path is used, looked up in the thumbnails
            // directory; "/a/b/photo.jpg" becomes WAYPOINT_THUMBS_DIR + "/photo.jpg".
            String thumbPath = FilePath.WAYPOINT_THUMBS_DIR + "/" + new File(imageFile).getName();
            drawable = BitmapDrawable.createFromPath(thumbPath);
            if (drawable != null)
            {
                return drawable;
            }
            // Clearing the name sends a thumbnail that failed to load down the symbol path below.
            imageFile = null;
        }

        if (imageFile == null || imageFile.isEmpty())
        {
            if (symbol != BmpSymbol.BitmapHandleType.BMP_SYM_NULL)
            {
                int wpSymbol = WaypointSymbol.getImageResource(symbol);

                try
                {
                    drawable = mContext.getResources().getDrawable(wpSymbol);
                }
                catch (Resources.NotFoundException ex)
                {
                    // Fallback when the symbol maps to a resource id that does not exist.
                    drawable = mContext.getResources().getDrawable(R.drawable.d_wpt_blue_flag);
                }
            }
        }

        return (drawable);
    }

    private class RadiusOnClickListener implements View.OnClickListener
    {
        private int position;

        public RadiusOnClickListener(int pos)
        {
            position = pos;
        }

        @Override
        public void onClick(View v)
        {
            // With no listener set, radius taps are ignored.
            if (mRadiusClickListener != null)
            {
                Waypoint wp = (Waypoint) getItem(position);
                mRadiusClickListener.onRadiusClicked(wp);
            }
        }
    }
}
