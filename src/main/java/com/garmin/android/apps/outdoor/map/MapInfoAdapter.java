/*
 * Feeds a list with one switch row per map from a MapInfoResultList, showing each map's name and
 * its file names or a recall notice. Each row's checked state is read from MapInfoSettings on
 * every bind. Toggling the switch asks the OS service to enable or disable that map by position
 * and type, then records the choice in the settings. If the service call throws, the switch is
 * flipped back without running the handler again.
 */
package com.garmin.android.apps.outdoor.map;

import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.MapInfoSettings;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.MapInfo;
import com.garmin.android.gal.objs.MapInfoResultList;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

public class MapInfoAdapter extends BaseAdapter {
	
	static final int CUSTOM_MAP_TYPE_NORMAL = -1;
	static final int CUSTOM_MAP_TYPE_JNX = 0;
	static final int CUSTOM_MAP_TYPE_KML = 1;
	
	
    private LayoutInflater mInflater;
    private MapInfoResultList mItems;
    private Context mContext;

    /**
     * results must be non-null whenever MapInfoSettings knows no maps yet, because their names are
     * then registered.
     */
    public MapInfoAdapter(Context context, MapInfoResultList results) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mItems = results;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // register all maps with the settings if none are known yet
        if(MapInfoSettings.mDisabledMaps.size() < 1){
        	MapInfoSettings.addInitialMaps(mItems.getMapNames());
        }
    }
    
    public void setItems(MapInfoResultList r) {
        mItems = r;
    }

    /**
     * The number of items in the list is the number of maps.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return mItems.size();
    }
    
    /**
     * Returns the map info at the given position.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * All items share the id 0.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Child views are looked up once per inflated row and cached in its tag for recycled
            // rows.
            convertView = mInflater.inflate(R.layout.switch_list_item, parent, false);
            holder = new ViewHolder();
            holder.switchView = (Switch) convertView.findViewById(R.id.mapSwitch);
            holder.nameView = (TextView) convertView.findViewById(R.id.mapLabel);
            holder.filenamesView = (TextView) convertView.findViewById(R.id.mapFilenames);
            holder.nameHolder = (RelativeLayout) convertView.findViewById(R.id.mapLabelHolder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        final MapInfo item = mItems.get(position);
        // The stored setting overrides the enabled flag reported by the service each time the row
        // is bound.
        item.setEnabled(MapInfoSettings.isMapEnabled(mContext, item.getName()));

        // The old listener is removed before setChecked; otherwise a recycled row's listener would
        // fire for this row's state and call the service for a different map.
        holder.switchView.setOnCheckedChangeListener(null);
        holder.switchView.setChecked(item.isEnabled());
        holder.nameView.setText(item.getName());

        // A recall notice wins over file names; file names show only if non-null, non-empty and
        // different from the map name, and otherwise the line is hidden.
        if(item.isRecalled()) {
            holder.filenamesView.setText(R.string.marine_map_recall_notice);
            holder.filenamesView.setTextColor(Color.RED);
            holder.filenamesView.setVisibility(View.VISIBLE);
        }
        else if(item.getFilenames() != null && !item.getFilenames().equals(item.getName())
                && !item.getFilenames().equals("")) {
            holder.filenamesView.setText(item.getFilenames());
            // Restores the normal text color, since a recycled row may still be red from a recall
            // notice.
            holder.filenamesView.setTextColor(holder.nameView.getTextColors());
            holder.filenamesView.setVisibility(View.VISIBLE);
        }
        else {
            holder.filenamesView.setVisibility(View.GONE);
        }
        
        // The position tag lets MapInfoActivity find the item when the label holder is clicked.
        holder.nameHolder.setTag(Integer.valueOf(position));  
        final int finalPosition = position;
        // Position and type are captured at bind time, so the listener targets the map bound to
        // this row.
        final int finalType = item.getType();
        
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        try {
					IGarminOsService service = ServiceManager.getService();
					service.setMapEnabled(finalPosition, isChecked, finalType);
					item.setEnabled(isChecked);
			        MapInfoSettings.enableDisableMap(mContext, item.getName(), isChecked);
				} catch (RemoteException e) {
					e.printStackTrace();
					// Detaching this listener before reverting keeps the revert from calling the
					// service again; it is then attached again.
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(!isChecked);
					buttonView.setOnCheckedChangeListener(this);
				} catch (GarminServiceException e) {
					e.printStackTrace();
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(!isChecked);
					buttonView.setOnCheckedChangeListener(this);
				}
			}
		});	      

        // The matching basemap row keeps its space but shows no switch; every other row is reset
        // to visible because rows are recycled.
        if(item.getName().contains("Worldwide Autoroute DEM Basemap")) {
        	holder.switchView.setVisibility(View.INVISIBLE);
        }
        else {
        	holder.switchView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Cached child views of a row, stored as the row view's tag.
     */
    class ViewHolder {
        TextView nameView;
        TextView filenamesView;
        RelativeLayout nameHolder;
        Switch switchView;
    }
}
