/*
 * Shows one list row per ANT sensor type (chirp, heart rate, temperature, cadence) and keeps each
 * row's on/off state and summary text in step with its background service. onCreate builds four
 * PrefItem objects and hands them to AntSensorsAdapter, but only when the application reports it
 * is bound. onResume reads each service's static running flag and last state. While the activity
 * is started, four local broadcast receivers overwrite the summaries with live readings, statuses
 * or errors. The receivers only change the PrefItems, so a Handler re-posts UpdateValues every
 * second to redraw the list, and tapping a row's label opens AntSensorsSettingsActivity for that
 * sensor.
 */
package com.garmin.android.apps.outdoor.antplus;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.service.CadenceService;
import com.garmin.android.apps.outdoor.service.ChirpService;
import com.garmin.android.apps.outdoor.service.HeartRateService;
import com.garmin.android.apps.outdoor.service.TempeService;
import com.garmin.android.apps.outdoor.settings.UnitSettings;

import java.util.ArrayList;
import java.util.List;

public class AntSensorsActivity extends ListActivity {

	/**
	 * Intent extra keys that onClickTextView uses to pass the tapped sensor's AntDevice type and
	 * display name to AntSensorsSettingsActivity.
	 */
	public static final String ANT_PREF_ITEM_TYPE = "ant_pref_item_type";
	public static final String ANT_PREF_ITEM_NAME = "ant_pref_item_name";
	
	public enum AntDevice {
		CHIRP, TEMPE, HRM, CADENCE
	}
	
	/**
	 * Kept as fields, not only in the adapter list, so onResume and the receivers can update each
	 * sensor's row directly; they stay null when the application was not bound at creation.
	 */
	PrefItem mChirpItem, mTempeItem, mHrmItem, mCadenceItem;
	AntSensorsAdapter mAdapter;
	private Handler handler;
	private Runnable runnable;
	
	/**
	 * Mutable row model shared by reference between this activity and the adapter, so a change
	 * here shows up on the next notifyDataSetChanged. A null summary means the row shows no
	 * summary text.
	 */
	public class PrefItem {
		
		private String mName = null;
		private String mSummary = null;
		private Boolean mEnabled = false;
		private AntDevice mType = null;
		
		public PrefItem() {
			super();
		}

		public void setName(String name) {
			this.mName = name;
		}
		
		public String getName() {
			return this.mName;
		}
		
		public void setSummary(String summary) {
			this.mSummary = summary;
		}
		
		public String getSummary() {
			return this.mSummary;
		}
		
		public void setEnabled(boolean enabled) {
			this.mEnabled = enabled;
		}
		
		public boolean isEnabled() {
			return this.mEnabled;
		}
		
		public void setType(AntDevice type) {
			this.mType = type;
		}
		
		public AntDevice getType() {
			return this.mType;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ant_settings);

		// When not bound, no items, adapter or handler are created; mAdapter stays null, and
		// onStart and onResume then skip all sensor work.
		if(((OutdoorApplication)getApplication()).isBound()) {

			// The order of adding fixes the list positions: chirp 0, HRM 1, tempe 2, cadence 3.
			// onClickTextView maps a position back to its item through the adapter.
			List<PrefItem> antPrefs = new ArrayList<PrefItem>();
			
			mChirpItem = new PrefItem();
			mChirpItem.setName(getString(R.string.pref_ant_chirp_title));
			mChirpItem.setType(AntDevice.CHIRP);
			antPrefs.add(mChirpItem);
			
			mHrmItem = new PrefItem();
			mHrmItem.setName(getString(R.string.pref_ant_hrm_title));
			mHrmItem.setType(AntDevice.HRM);
			antPrefs.add(mHrmItem);
			
			mTempeItem = new PrefItem();
			mTempeItem.setName(getString(R.string.pref_ant_tempe_title));
			mTempeItem.setType(AntDevice.TEMPE);
			antPrefs.add(mTempeItem);
			
			mCadenceItem = new PrefItem();
			mCadenceItem.setName(getString(R.string.pref_ant_cadence_title));
			mCadenceItem.setType(AntDevice.CADENCE);
			antPrefs.add(mCadenceItem);

			mAdapter = new AntSensorsAdapter(this, antPrefs);
			setListAdapter(mAdapter);
			handler = new Handler();
			runnable = new UpdateValues();
			// The first refresh runs one second after creation; UpdateValues then reschedules
			// itself.
			handler.postDelayed(runnable, 1 * 1000);
		}
	}
	
	@Override
	public void onResume() {

		// mAdapter is null exactly when onCreate skipped setup because the application was not
		// bound.
		if(mAdapter == null) {
			super.onResume();
			return;
		}

		// for Chirp, set the service's state based on the stored getter
		mChirpItem.setEnabled(ChirpService.isRunning());
		// The summary shows the service's last state only while the service runs, passed through
		// properCase; for example, a state whose toString is IDLE shows as Idle.
		if(ChirpService.isRunning() && ChirpService.getLastState() != null) {
			mChirpItem.setSummary(properCase(ChirpService.getLastState().toString()));
		} else {
			mChirpItem.setSummary(null);
		}
		
		// for Tempe, set the service's state based on the stored getter
		mTempeItem.setEnabled(TempeService.isRunning());
		if(TempeService.isRunning() && TempeService.getLastState() != null) {
			mTempeItem.setSummary(properCase(TempeService.getLastState().toString()));
		} else {
			mTempeItem.setSummary(null);
		}

		// for HRM, set the service's state based on the stored getter
		mHrmItem.setEnabled(HeartRateService.isRunning());
		if(HeartRateService.isRunning() && HeartRateService.getLastState() != null) {
			mHrmItem.setSummary(properCase(HeartRateService.getLastState().toString()));
		} else {
			mHrmItem.setSummary(null);
		}

		// for cadence, set the service's state based on the stored getter
		mCadenceItem.setEnabled(CadenceService.isRunning());
		if(CadenceService.isRunning() && CadenceService.getLastState() != null) {
			mCadenceItem.setSummary(properCase(CadenceService.getLastState().toString()));
		} else {
			mCadenceItem.setSummary(null);
		}

		// A single redraw after all four items are updated.
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	public void onStart() {

		if(mAdapter == null) {
			super.onStart();
			return;
		}

		// Each receiver is registered once per action, so each receiver branches on getAction
		// using these same strings. Registration lasts only from onStart to onStop, so broadcasts
		// sent while the activity is stopped are missed, and onResume reloads state from the
		// services instead.
		LocalBroadcastManager.getInstance(this).registerReceiver(mChirpMessageReceiver,
				new IntentFilter("CHIRP ERROR"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mChirpMessageReceiver,
				new IntentFilter("CHIRP_STATUS"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mHrmMessageReceiver,
				new IntentFilter("HRM_ERROR"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mHrmMessageReceiver,
				new IntentFilter("HEARTRATE"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mHrmMessageReceiver,
				new IntentFilter("HRM_STATUS"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mTempeMessageReceiver,
				new IntentFilter("TEMPE_ERROR"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mTempeMessageReceiver,
				new IntentFilter("TEMPERATURE"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mTempeMessageReceiver,
				new IntentFilter("TEMPE_STATUS"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mCadenceMessageReceiver,
				new IntentFilter("CADENCE_ERROR"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mCadenceMessageReceiver,
				new IntentFilter("CADENCE"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mCadenceMessageReceiver,
				new IntentFilter("CADENCE_STATUS"));

		super.onStart();
	}

	public void onStop() {

		// One call per receiver removes all of that receiver's action registrations.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mChirpMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHrmMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTempeMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mCadenceMessageReceiver);

		super.onStop();
	}

	@Override
	public void onDestroy() {

		// handler is null when setup was skipped. Removing the callback ends the once-a-second
		// refresh loop so it does not keep running after the activity is destroyed.
		if(handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	/**
	 * The receivers change PrefItem fields without notifying the adapter, so this loop is what
	 * makes their changes visible, within about a second.
	 */
	protected class UpdateValues implements Runnable {
		public void run() {
			
			mAdapter.notifyDataSetChanged();
			// Drops any other pending copy of this runnable so that only one refresh stays queued.
			handler.removeCallbacks(this);
	        handler.postDelayed(this, 1 * 1000);
		}
	}

	private BroadcastReceiver mChirpMessageReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			// On an error the row is switched off, its service is stopped and the error extra is
			// shown as a short toast. The stored search setting is not changed here.
			if(intent.getAction().equals("CHIRP ERROR")) {
				mChirpItem.setEnabled(false);
				mChirpItem.setSummary(null);
				Intent mIntent = new Intent(context, ChirpService.class);
				context.stopService(mIntent);
				Toast.makeText(context, intent.getStringExtra("CHIRP ERROR"), Toast.LENGTH_SHORT).show();
			} else if(intent.getAction().equals("CHIRP_STATUS")) {
				mChirpItem.setSummary(properCase(intent.getStringExtra("CHIRP_STATUS")));
			}
		}
	};

	private BroadcastReceiver mHrmMessageReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals("HRM_ERROR")) {
				mHrmItem.setEnabled(false);
				mHrmItem.setSummary(null);
				Intent mIntent = new Intent(context, HeartRateService.class);
				context.stopService(mIntent);
				Toast.makeText(context, intent.getStringExtra("HRM_ERROR"), Toast.LENGTH_SHORT).show();
			} else if(intent.getAction().equals("HEARTRATE")) {
				// The reading shows as the integer extra followed by the beats-per-minute label; a
				// missing extra shows as 0.
				mHrmItem.setSummary(String.valueOf(intent.getIntExtra("HEARTRATE", 0)) + " " + getResources().getString(R.string.beats_per_minute));
			} else if(intent.getAction().equals("HRM_STATUS")) {
				mHrmItem.setSummary(properCase(intent.getStringExtra("HRM_STATUS")));
			}
		}
	};

	private BroadcastReceiver mTempeMessageReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals("TEMPE_ERROR")) {
				mTempeItem.setEnabled(false);
				mTempeItem.setSummary(null);
				Intent mIntent = new Intent(context, TempeService.class);
				context.stopService(mIntent);
				Toast.makeText(context, intent.getStringExtra("TEMPE_ERROR"), Toast.LENGTH_SHORT).show();
			} else if(intent.getAction().equals("TEMPERATURE")) {
				// The float extra is converted by UnitSettings.toTemperature and rounded to no
				// decimals by %.0f; for example, 21.6 shows as 22 followed by the unit string. A
				// missing extra gives 0.0 before conversion.
				mTempeItem.setSummary(String.format("%.0f %s", UnitSettings.toTemperature(intent.getFloatExtra("TEMPERATURE", 0.0f), context), UnitSettings.getTemperatureUnitString(context)));
			} else if(intent.getAction().equals("TEMPE_STATUS")) {
				mTempeItem.setSummary(properCase(intent.getStringExtra("TEMPE_STATUS")));
			}
		}
	};

	private BroadcastReceiver mCadenceMessageReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals("CADENCE_ERROR")) {
				mCadenceItem.setEnabled(false);
				mCadenceItem.setSummary(null);
				Intent mIntent = new Intent(context, CadenceService.class);
				context.stopService(mIntent);
				Toast.makeText(context, intent.getStringExtra("CADENCE_ERROR"), Toast.LENGTH_SHORT).show();
			} else if(intent.getAction().equals("CADENCE")) {
				// Same pattern as heart rate: the integer extra (0 if missing) followed by the
				// revolutions-per-minute label.
				mCadenceItem.setSummary(String.valueOf(intent.getIntExtra("CADENCE", 0)) + " " + getResources().getString(R.string.revolutions_per_minute));
			} else if(intent.getAction().equals("CADENCE_STATUS")) {
				mCadenceItem.setSummary(properCase(intent.getStringExtra("CADENCE_STATUS")));
			}
		}

	};

	public void onClickTextView(View v) {
		
		// The tag is the list position that AntSensorsAdapter.getView sets on the label. A view
		// without an Integer tag makes this cast throw.
		int position = (Integer) v.getTag();
		PrefItem item = (PrefItem) mAdapter.getItem(position);
		Intent intent = new Intent(this, AntSensorsSettingsActivity.class);
		// AntDevice is an enum, so it travels as a Serializable extra.
		intent.putExtra(ANT_PREF_ITEM_TYPE, item.getType());
		intent.putExtra(ANT_PREF_ITEM_NAME, item.getName());
		startActivity(intent);
	}

	/**
	 * Lower-cases the whole string, then title-cases only its first character: TRACKING becomes
	 * Tracking, and NO SIGNAL becomes No signal. str must be non-null and non-empty, because the
	 * StringBuilder constructor and charAt(0) both need at least one character.
	 */
	private static String properCase(String str) {
		
		StringBuilder s = new StringBuilder(str);
		s.replace(0, s.length(), s.toString().toLowerCase());
		s.setCharAt(0, Character.toTitleCase(s.charAt(0)));
		return s.toString();
	}
}
