/*
 * Backs a list view with an ordered list of user route points. Each row shows the point's name, or
 * its formatted coordinates when the name is empty, plus a drag handle while reorder mode is on.
 * The mutating methods change the list in place and then call notifyDataSetChanged so attached
 * views redraw. getView recycles rows through a ViewHolder stored as each row's tag.
 */
package com.garmin.android.apps.outdoor.routes;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.UserRoutePoint;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class UserRoutePointAdapter extends BaseAdapter {
    private List<UserRoutePoint> mPoints;
    private LayoutInflater mInflater;
    private boolean mReorderMode;

    public UserRoutePointAdapter(final Context context) {
        this(context, new ArrayList<UserRoutePoint>());
    }

    /**
     * The list passed in is stored as is, and add, addAll, setPoints and removePoint all modify
     * that same list object.
     */
    public UserRoutePointAdapter(final Context context, final List<UserRoutePoint> pPoints) {
        mPoints = pPoints;
        mInflater = LayoutInflater.from(context);
        mReorderMode = false;
    }

    public void add(final UserRoutePoint point) {
        mPoints.add(point);
        notifyDataSetChanged();
    }

    public void addAll(final List<UserRoutePoint> series) {
        mPoints.addAll(series);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place rather than swapping in the given list, so the adapter keeps
     * the list it was built with.
     */
    public void setPoints(final List<UserRoutePoint> series) {
        mPoints.clear();
        mPoints.addAll(series);
        notifyDataSetChanged();
    }

    public void removePoint(final UserRoutePoint point) {
        // List.remove(Object) drops only the first equal element and does nothing if there is
        // none, but the view is still notified.
        mPoints.remove(point);
        notifyDataSetChanged();
    }

    public int getCount() {
        return mPoints.size();
    }

    public Object getItem(final int position) {
        return mPoints.get(position);
    }

    /**
     * The position doubles as the id, so ids follow rows rather than points and change when points
     * are reordered or removed.
     */
    public long getItemId(final int position) {
        return position;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {

        ViewHolder holder = null;
        View view = null;

        // A row is inflated and its child views looked up only when there is no recycled view;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.icon_text_list_item, parent, false);

            // cache view references in holder
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.label);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.dragimage = (ImageView) view.findViewById(R.id.dragimage);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final UserRoutePoint item = mPoints.get(position);

        // update point name
        String pointName = item.getName();

        if (TextUtils.isEmpty(pointName)) {
            // fall back to the formatted coordinates of the point
            try {
                pointName = ServiceManager.getService().formatCoordinates(item.getPosition());
            }
            catch (RemoteException re) {}
            catch (GarminServiceException gse) {}
        }

        // If the service lookup throws, pointName keeps the empty name from the point, so the
        // label shows that instead of coordinates.
        holder.label.setText(pointName);

        // icon is never used
        holder.icon.setVisibility(View.GONE);

        // show dragger if reordering points
        holder.dragimage.setVisibility(mReorderMode ? View.VISIBLE : View.GONE);

        return view;
    }

    public boolean getReorderMode() {
        return mReorderMode;
    }

    /**
     * Does not call notifyDataSetChanged, so visible drag handles change only when getView next
     * runs for those rows.
     */
    public void setReorderMode(final boolean inMode) {
        mReorderMode = inMode;
    }

    static class ViewHolder {
        TextView label;
        ImageView icon;
        ImageView dragimage;
    }
}
