/*
 * Draws each PrefItem as a row with a switch, a name and a summary, and turns switch changes into
 * service starts and stops. getView binds the row's current state and attaches a listener that
 * calls antDeviceServiceController for that item. The controller saves the per-sensor search
 * setting in AntSensorSettings, starts or stops the matching service, sets a searching or empty
 * summary and redraws. The item list is held by reference, so the activity's edits to the
 * PrefItems appear on the next notifyDataSetChanged.
 */
package com.garmin.android.apps.outdoor.antplus;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.service.CadenceService;
import com.garmin.android.apps.outdoor.service.ChirpService;
import com.garmin.android.apps.outdoor.service.HeartRateService;
import com.garmin.android.apps.outdoor.service.TempeService;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;

import java.util.List;

public class AntSensorsAdapter extends BaseAdapter {

	/**
	 * This is the same list object the activity built; the constructor stores the reference
	 * without copying it.
	 */
	private List<AntSensorsActivity.PrefItem> mItems;
	private LayoutInflater mInflater;
	private Context mContext;

	public AntSensorsAdapter(Context context, List<AntSensorsActivity.PrefItem> items) {
        mItems = items;
        mInflater = LayoutInflater.from( context );
        mContext = context;
    }
	
	public void setItems(List<AntSensorsActivity.PrefItem> items) {
		mItems = items;
	}
	
	@Override
	public int getCount() {
		
		return mItems.size();
	}

	@Override
	public Object getItem(int index) {
		
		return mItems.get(index);
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0, so ids cannot tell rows apart; the activity looks items up by
		// position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// View-holder reuse: the three child views are looked up once per inflated row and read
		// back from the tag when a row view is recycled.
		if (convertView==null){
            convertView = mInflater.inflate( R.layout.ant_prefs_switch_list_item, parent, false );
            holder = new ViewHolder();
            holder.switchView = (Switch) convertView.findViewById(R.id.prefItemSwitch);
            holder.nameView = (TextView) convertView.findViewById(R.id.prefItemLabel);
            holder.summaryView = (TextView) convertView.findViewById(R.id.prefItemSummary);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
		final AntSensorsActivity.PrefItem item = mItems.get(position);
		// The listener is cleared before setChecked so that binding a recycled row to a new item
		// does not fire the previous item's listener and start or stop the wrong service.
		holder.switchView.setOnCheckedChangeListener(null);
		holder.switchView.setChecked(item.isEnabled());
		holder.nameView.setText(item.getName());
		// AntSensorsActivity.onClickTextView reads this position tag to find the tapped item.
		holder.nameView.setTag(position);
		holder.summaryView.setText(item.getSummary());
	
		holder.switchView.setOnCheckedChangeListener(
		new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void
		    onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	antDeviceServiceController(item, isChecked);
		    }
		});
		return convertView;
	}

	class ViewHolder {

        Switch switchView;
        TextView nameView;
        TextView summaryView;
	}
	
	/**
	 * Called from the switch listener with the user's new state. The settings it writes are the
	 * ones AntSensorsAutostartActivity reads at boot to decide which services to start. The four
	 * cases differ only in the service class and the setting, and an item with a null type would
	 * make the switch throw.
	 */
	public void antDeviceServiceController(AntSensorsActivity.PrefItem item, Boolean isChecked) {
		
		Context context = mContext.getApplicationContext();
		
		item.setEnabled(isChecked);
		
		switch(item.getType()) {
		
		case CHIRP:
			Intent mIntent = new Intent(context, ChirpService.class);
			
			// Switching on shows the searching text at once; later status or reading broadcasts
			// handled by the activity replace it.
			if(isChecked) {
				AntSensorSettings.ChirpSearchSetting.set(context, true);
				mIntent.setAction("START");
				context.startService(mIntent);
				item.setSummary(mContext.getResources().getString(R.string.antplus_summary_content_searching));
			} else {
				AntSensorSettings.ChirpSearchSetting.set(context, false);
				mIntent.setAction("STOP");
				context.stopService(mIntent);
				item.setSummary(null);
			}
			break;
		
		case HRM:
			Intent mIntent2 = new Intent(context, HeartRateService.class);
			
			if(isChecked) {
				AntSensorSettings.HRMSearchSetting.set(context, true);
				mIntent2.setAction("START");
				context.startService(mIntent2);
				item.setSummary(mContext.getResources().getString(R.string.antplus_summary_content_searching));
			} else {
				AntSensorSettings.HRMSearchSetting.set(context, false);
				mIntent2.setAction("STOP");
				context.stopService(mIntent2);
				item.setSummary(null);
			}
			break;
		
		case TEMPE:
			Intent mIntent3 = new Intent(context, TempeService.class);
			
			if(isChecked) {
				AntSensorSettings.TempeSearchSetting.set(context, true);
				mIntent3.setAction("START");
				context.startService(mIntent3);
				item.setSummary(mContext.getResources().getString(R.string.antplus_summary_content_searching));
			} else {
				AntSensorSettings.TempeSearchSetting.set(context, false);
				mIntent3.setAction("STOP");
				context.stopService(mIntent3);
				item.setSummary(null);
			}
			break;
		
		case CADENCE:
			Intent mIntent4 = new Intent(context, CadenceService.class);
			
			if(isChecked) {
				AntSensorSettings.CadenceSearchSetting.set(context, true);
				mIntent4.setAction("START");
				context.startService(mIntent4);
				item.setSummary(mContext.getResources().getString(R.string.antplus_summary_content_searching));
			} else {
				AntSensorSettings.CadenceSearchSetting.set(context, false);
				mIntent4.setAction("STOP");
				context.stopService(mIntent4);
				item.setSummary(null);
			}
			break;
		}
		// Redraws so the new summary appears; the switch itself already shows isChecked.
		notifyDataSetChanged();
	}
}
