package com.garmin.android.apps.outdoor.antplus;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Switch;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.service.ChirpService;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	ChirpFragment
 * 
 *	The ChirpFragment class implements the methods to provide the interactive user interface of the Chirp plug-in.
 *
 *	In the View the following Elements are used:
 *	Listview: mListViewDevices for the list of Chirp devices reported by the ChirpService
 *	Listview: mListViewFoundDevices for the last found / stored Chirp device
 *	Switch: mSwitch to switch the scanning process for Chirp on or off
 */

public class ChirpFragment extends Fragment 
{	
	private View mView;
	private Intent mIntent;
	/**
	 * Request code for ChirpDetailsActivity; onActivityResult ignores every other code.
	 */
	private static final int CHIRP_DETAILS = 1;

	//Declaration of the Items in a Chirp ListView Item
	public static final String CHIRP_NAME = "name";
	/**
	 * CHIRP_DEVICE_ID is sent as an int extra to ChirpDetailsActivity, but list maps and result
	 * data hold it as a decimal string.
	 */
	public static final String CHIRP_DEVICE_ID = "deviceId";
	public static final String CHIRP_SAVED = "saved";
	public static final String CHIRP_ERROR = "chirp_error";
	//Declaration of the Result Codes
	public static final int CHIRP_DETAILS_RESULT_CLOSE = 13;
	public static final int CHIRP_DETAILS_RESULT_ERROR = 10;
	public static final int CHIRP_DETAILS_RESULT_GO = 12;
	public static final int CHIRP_DETAILS_RESULT_LOG = 11;
	public static final int CHIRP_PROGRAM_RESULT_CLOSE = 21;
	public static final int CHIRP_PROGRAM_RESULT_ERROR = 22;

	//To be able to switch the state of the Switch within the Actionbar menu item in the options menu, as it is not part of the layout file
	private Switch mSwitch;
	//List and adapter objects for the fillng of the two List views
	private List<Map<String, String>> mChirpList;
	private SimpleAdapter mAdapterChirpList;
	private List<Map<String, String>> mLastFoundChirpList;
	private SimpleAdapter mAdapterLastFoundChirpList;
	
	//Message Receiver for retrieving the devicelist of found Chirps from the ChirpService class 
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() 
	{ 
	     @SuppressWarnings("unchecked")
		@Override 
	     public void onReceive(Context context, Intent intent) 
	     { 	       
	    	 if(intent.getAction().equals("DEVICELIST"))
	    	 {
	    		 List <Map<String,String>> pariedDeviceList = (List<Map<String,String>>) intent.getSerializableExtra("DEVICELIST");
	    		 // Cleared and refilled in place because the adapter is bound to this list
	    		 // instance; assigning a new list would leave the adapter showing the old one.
	    		 mChirpList.clear();
	    		 mChirpList.addAll(pariedDeviceList);
	    	 }	  
	    	 // Runs for every action received, even when the list was not changed.
	    	 mAdapterChirpList.notifyDataSetChanged();
	     } 
	};

	/**
	 * The onCreate method registers this fragment for the options menu and calls the super class method.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		// Needed so onCreateOptionsMenu is called, which is the only place mSwitch gets set.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The onCreateView method inflates the layout and sets up the two list views with their adapters. The onItemClickListener 
	 * of each listview jumps to the ChirpDetailsActivity of the clicked device
	 * @param inflater			The LayoutInflater object that can be used to inflate any views in the fragment
	 * @param container			If non-null, this is the parent view that the fragment's UI should be attached to. The fragment should not add the 
	 * 							view itself, but this can be used to generate the LayoutParams of the view.
	 * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
	 * @return					Return the View for the fragment's UI, or null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) 
	{				
		mView = inflater.inflate(R.layout.chirp_fragment, container, false);
		
		mChirpList = new ArrayList <Map<String, String>>();
		//Adapter to show the complete deviceList of Chirps currently in range
		mAdapterChirpList = new SimpleAdapter(getActivity(), mChirpList, android.R.layout.simple_list_item_1 ,
				new String[]{CHIRP_NAME}, new int[]{android.R.id.text1});
		//Add the deviceList adapter to the ListView 
		ListView mListViewDevices = (ListView) mView.findViewById(R.id.listView_deviceList);
		mListViewDevices.setAdapter(mAdapterChirpList);
		//Set onClickListener for mListViewDevices to be able to jump to the details of a device to scan for broadcasts
		mListViewDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,	long id) 
			{		
				// The map holds the id as a string, so it is parsed back into the int extra the
				// details screen reads.
				int deviceId = Integer.parseInt(mChirpList.get(pos).get(CHIRP_DEVICE_ID)); 
				Intent intent = new Intent(ChirpFragment.this.getActivity(), ChirpDetailsActivity.class);	
				intent.putExtra(CHIRP_DEVICE_ID, deviceId); 
				startActivityForResult(intent, CHIRP_DETAILS);
			}
		});
		
		mLastFoundChirpList = new ArrayList <Map<String, String>>();
		//Adapter to show the last found / stored Chirp device
		mAdapterLastFoundChirpList = new SimpleAdapter(getActivity(), mLastFoundChirpList, android.R.layout.simple_list_item_1,
		            new String[] {CHIRP_NAME}, new int[] {android.R.id.text1});
	    //Add the lastFoundList adapter to the ListView 
	    ListView mListViewFoundDevices = (ListView) mView.findViewById(R.id.listView_foundDeviceList);
	    mListViewFoundDevices.setAdapter(mAdapterLastFoundChirpList);  
	    //Set onClickListener for mListViewFoudnDevices to be able to jump to details of the device clicked
	    mListViewFoundDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,	long id) 
			{
				int deviceId = Integer.parseInt(mLastFoundChirpList.get(pos).get(CHIRP_DEVICE_ID)); 
				Intent intent = new Intent(ChirpFragment.this.getActivity(), ChirpDetailsActivity.class);	
				intent.putExtra(CHIRP_DEVICE_ID, deviceId); 
				// Marks that the id comes from the stored device rather than the live scan list.
				intent.putExtra(CHIRP_SAVED, true);
				startActivityForResult(intent, CHIRP_DETAILS);
			}
	    });
	    
		return mView;
	}
	
    //Receive the result from the Activity launches by this very activity - take the strings passed within the result      
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {           
        if (requestCode == CHIRP_DETAILS) 
        {   
        	switch (resultCode)
        	{
        	// Only this result changes the list: the name and id returned by the details screen
        	// replace the single last-found entry.
        	case CHIRP_DETAILS_RESULT_CLOSE:  
        		Map<String, String> listItem = new HashMap<String, String>();
        		listItem.put(ChirpFragment.CHIRP_NAME, data.getStringExtra(CHIRP_NAME));
        		listItem.put(CHIRP_DEVICE_ID, data.getStringExtra(CHIRP_DEVICE_ID));
        		// The last-found list holds at most one entry.
        		mLastFoundChirpList.clear();
        		mLastFoundChirpList.add(listItem);
        		mAdapterLastFoundChirpList.notifyDataSetChanged();
        		break;
    
        	default: break;
        	}
        } 
    }
	
	private void startChirpPlugIn()
	{
		// Called from the switch listener with the switch already on, so this does not fire the
		// listener again.
		mSwitch.setChecked(true);
		
		mIntent = new Intent(getActivity(), ChirpService.class);
		mIntent.setAction("START");
		// The receiver is registered after the service is started.
		getActivity().startService(mIntent);
		
		//register the receiver with the service
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mMessageReceiver),
		      new IntentFilter("DEVICELIST"));
	}
	
	private void stopChirpPlugin()
	{
		//unregister receiving
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		//stop the service
		mIntent.setAction("STOP");
		getActivity().stopService(mIntent);	
		//clear the list with all known Chirps from this Service
		mChirpList.clear();
		// The scan list is emptied because no more device lists arrive once the receiver is
		// unregistered.
		mAdapterChirpList.notifyDataSetChanged();

		// Called from the switch listener with the switch already off, so this does not fire the
		// listener again.
		mSwitch.setChecked(false);
	}
	
	
	/**
	 * The onStart method refills the list of the last found Chirp device from the settings and calls the super class method
	 */
	@Override
    public void onStart()
    {	
		// Rebuilt from settings on every start; a stored device id of 0 means no device is stored
		// and the list stays empty.
		mLastFoundChirpList.clear(); 	
		// Add existing paired Chirp device to the list
		if (AntSensorSettings.ChirpDeviceIdSetting.get(getActivity()) != 0)
		{
			Map<String, String> listItem = new HashMap<String,String>();	
			listItem.put(CHIRP_NAME, AntSensorSettings.ChirpIdentificationSetting.get(getActivity()));
			listItem.put(CHIRP_DEVICE_ID, String.valueOf(AntSensorSettings.ChirpDeviceIdSetting.get(getActivity())));
			mLastFoundChirpList.add(listItem);		
		}	
		mAdapterLastFoundChirpList.notifyDataSetChanged();
    	super.onStart();
    }
	
	/**
	 * The onStop method calls the super class method and unregisters the receiver to stop message reception upon backgrounding the application
	 */
	@Override
	public void onStop() 
	{
		// onResume registers the receiver again only while ChirpService.Chirp is set.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver); //Receiver von Service abmelden.
		super.onStop();
	}
	
	/**
	 * The onResume method refreshes a running service, sets the Switch accordingly and calls the super class method
	 */
	@Override
	public void onResume()
	{
		//Wenn Service (sprich Chirp) bereits läuft soll refresh durchgeführt werden
		if(!ChirpService.Chirp.isNull())
		{
			//Wieder empfangen bereitschalten, da der Empfang durch onStop abgeschaltet wurde
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mMessageReceiver), new IntentFilter("DEVICELIST"));
			//Service refresh starten.
			mIntent = new Intent(getActivity(), ChirpService.class);
			// The receiver is registered before this start, so a device list broadcast by the
			// service reaches this fragment.
			mIntent.setAction("REFRESH");
			getActivity().startService(mIntent);	
		}
		// mSwitch is still null if the options menu has not been created; onCreateOptionsMenu sets
		// the state again later.
		setSwitchState();
		super.onResume();
	}
	
	private void setSwitchState()
	{
		//Schalterstellung anpassen
		if (null != mSwitch)
		{
			// The switch follows ChirpService.Chirp, not the stored ChirpSearchSetting.
			if(ChirpService.Chirp.isNull())
				mSwitch.setChecked(false);
			else
				mSwitch.setChecked(true);
		}
	}
	
	/**
	 * The onCreateOptionsMenu adds the Switch object to the action bar
	 * @param menu					The options menu in which you place your items.
	 * @param inflater				This is a helper class that can be used to inflate menus
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.chirp, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_switch);
		//connect the variable to the view of the menu item
		mSwitch = (Switch) menuItem.getActionView();
		
		//set the switch OnCheckedChangeListener
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Besides user taps, any setChecked that changes the state also lands here,
				// starting or stopping the plug-in and storing the setting.
				if (isChecked)
				{
					ChirpFragment.this.startChirpPlugIn();
					AntSensorSettings.ChirpSearchSetting.set(ChirpFragment.this.getActivity(), true);
				}
				else 
				{
					ChirpFragment.this.stopChirpPlugin();
					AntSensorSettings.ChirpSearchSetting.set(ChirpFragment.this.getActivity(), false);
				}
			}
		});
		
		// Called after the listener is attached, so a state change here runs startChirpPlugIn or
		// stopChirpPlugin.
		setSwitchState();
	}
}
