/*
 * Shows the list of profiles and, depending on the display mode read from the hosting activity's
 * intent, does one of three things: lets the user manage profiles (make current, rename, delete,
 * add, reset to defaults), returns the picked name as the activity result, or switches to the
 * picked profile and closes. In the full mode a header shows the active profile, a dock row opens
 * ProfileSettingsActivity as a picker whose answer comes back through onActivityResult, and a
 * switch toggles the profile notification. resetAdapter rebuilds the list and both labels from the
 * profile manager; it runs on every resume, after a delete and after a defaults reset. Profile
 * changes call setCurrentProfile on a background AsyncTask behind a progress dialog, and the
 * dialog is dismissed in onPostExecute.
 */
package com.garmin.android.apps.outdoor.profiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.SettingsManager;

/**
 * Allows the user to select, remove and rename the current set of
 * profiles.
 */
public class ProfileSettingsFragment extends ListFragment {
	/**
	 * Intent extra keys: DISPLAY_MODE holds one of the MODE_ constants (MODE_FULL when absent),
	 * INCLUDE_NONE_OPTION sets mDockSelect, and SELECTED_PROFILE also keys the name returned as
	 * the result.
	 */
	public static final String DISPLAY_MODE = "display_mode";
	public static final String INCLUDE_NONE_OPTION = "include_none_option";
	public static final String SELECTED_PROFILE = "profile";  // Returning the user's selection of profile
	public static final String ACTIVE_PROFILE = "active_profile";
	public static final String DEVICE_PROFILES = "device_profiles";
	
	/**
	 * MODE_FULL shows every control and opens an action dialog on a list click; the other two
	 * modes hide the header, notification and dock rows and have no options menu.
	 */
	public static final int MODE_FULL = 1;
	public static final int MODE_SELECT_ONLY = 2;
	public static final int MODE_SWITCH = 3; // The same as MODE_SELECT_ONLY, except that the Activity should finish after switching profiles
	
	/**
	 * Request code for the dock-profile picker; onActivityResult acts only on this code.
	 */
	public static final int REQ_CODE_SELECT_DOCK = 0;
	
	private TextView mDockProfile;
	private LinearLayout mDockProfileLayout;
	private TextView mCurrentProfile;
	private Switch mNotificationSwitch;
	private ProfileListAdapter mAdapter;
	/**
	 * The index picked in the action dialog is the switch case in onListItemClick: 0 make current,
	 * 1 rename, 2 delete. mEditOnlyItems holds only rename at index 0, so its click is remapped to
	 * case 1.
	 */
	private CharSequence[] mAllItems;
	private CharSequence[] mEditOnlyItems;
	private int mMode;
	/**
	 * When true, resetAdapter appends a "no change" entry and highlights the dock profile instead
	 * of the active one.
	 */
	private boolean mDockSelect;
	private Handler mHandler;
	/**
	 * Shared by the reset, make-current and switch flows; each new flow overwrites it before
	 * dismissing.
	 */
	private ProgressDialog mProgress;
	/**
	 * Non-null only while waiting for the defaults-restored broadcast, so onDestroy knows whether
	 * it still has to unregister it.
	 */
	private BroadcastReceiver mReceiver;
	private ProfileManager mProfileManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mProfileManager = ProfileManager.instance(getActivity());
	    setHasOptionsMenu(true);
	    Intent data = getActivity().getIntent();
	    mMode = data.getIntExtra(DISPLAY_MODE, MODE_FULL);
	    mDockSelect = data.getBooleanExtra(INCLUDE_NONE_OPTION, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts with the active name so that it can mark that row; resetAdapter later
		// replaces its contents.
		mAdapter = new ProfileListAdapter(getActivity(), mProfileManager.getActiveProfileName());
		setListAdapter(mAdapter);
		mAllItems = new CharSequence[3];
		mAllItems[0] = getActivity().getString(R.string.make_current);
		mAllItems[1] = getActivity().getString(R.string.edit_profile_name);
		mAllItems[2] = getActivity().getString(R.string.delete_profile);
		mEditOnlyItems = new CharSequence[1];
		mEditOnlyItems[0] = getActivity().getString(R.string.edit_profile_name);
		mHandler = new Handler();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up profile changes made while this screen was not in
		// front.
		resetAdapter();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_SELECT_DOCK) {
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns the name as displayed, so the localized "no change" label is
				// shown as is but stored as the "no_dock_profile" sentinel, the reverse of the
				// mapping in resetAdapter.
				String profileName = data.getStringExtra(SELECTED_PROFILE);
				mDockProfile.setText(profileName);
				
				if (profileName.equals(getString(R.string.no_change_profile))) {
					profileName = "no_dock_profile";
				}
				
				ProfileManager.instance(getActivity()).setDockProfile(profileName);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.profile_settings, container, false);
		
		mCurrentProfile = (TextView) v.findViewById(R.id.currentProfile);
		
		mDockProfile = (TextView) v.findViewById(R.id.currentDockProfile);
		mDockProfileLayout = (LinearLayout) v.findViewById(R.id.dockedProfileLayout);
		mDockProfileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is this same screen in select-only mode with the none option;
				// starting it from the fragment delivers the result to this fragment's
				// onActivityResult.
				Intent i = new Intent(getActivity(), ProfileSettingsActivity.class);
				i.putExtra(ProfileSettingsFragment.DISPLAY_MODE, ProfileSettingsFragment.MODE_SELECT_ONLY);
				i.putExtra(ProfileSettingsFragment.INCLUDE_NONE_OPTION, true);
				ProfileSettingsFragment.this.startActivityForResult(i, ProfileSettingsFragment.REQ_CODE_SELECT_DOCK);
			}
		});
		
		mNotificationSwitch = (Switch) v.findViewById(R.id.showNotificationSwitch);
		// The switch is set from the stored setting before the listener is attached, so this
		// initial state does not trigger a show or hide.
		mNotificationSwitch.setChecked(SettingsManager.getShowProfileNotification(getActivity()));
		mNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the new choice first, then shows or hides the notification to match it.
				SettingsManager.setShowProfileNotification(ProfileSettingsFragment.this.getActivity(), isChecked);
				if (isChecked) {
					mProfileManager.showNotification();
				} else {
					mProfileManager.hideNotification();
				}
			}
		});
		
		// Outside full mode only the profile list is visible.
		if (mMode != MODE_FULL) {
			v.findViewById(R.id.currentProfileHeader).setVisibility(View.GONE);
			mCurrentProfile.setVisibility(View.GONE);
			
			v.findViewById(R.id.notificationOption).setVisibility(View.GONE);
			v.findViewById(R.id.showNotificationLayout).setVisibility(View.GONE);
			
			mDockProfileLayout.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mMode == MODE_FULL)
			inflater.inflate(R.menu.profiles, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.addProfile:
			// Opened without arguments to create a profile; the rename path passes the profile
			// name as an argument instead.
			ProfileDetailsFragment details = new ProfileDetailsFragment();
			details.show(getFragmentManager(), "details");
			break;
		case R.id.resetProfiles:
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    
		    builder.setTitle(getString(R.string.reset_profiles));
		    builder.setMessage(getString(R.string.reset_profiles_message));
		    builder.setPositiveButton(getString(R.string.reset_profiles_button), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reset flow: show progress, broadcast the restore request, then wait for the
					// completion broadcast before refreshing.
					mProgress = ProgressDialog.show(getActivity(), "", getString(R.string.resetting_profiles));
					
					// Broadcast a request to restore the default profiles
					Intent broadcast = new Intent("com.garmin.android.RESTORE_DEFAULTS");
					getActivity().sendBroadcast(broadcast);
					
					// Register to recieve broadcasts letting us know the profiles have been restored
					mReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// Unregistering on the first broadcast gives one refresh per reset,
							// and clearing the field keeps onDestroy from unregistering a second
							// time.
							getActivity().unregisterReceiver(mReceiver);
							mReceiver = null;
							// The progress dialog stays up another 2000 ms after the completion
							// broadcast, and only then is the list rebuilt.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mProgress.dismiss();
									resetAdapter();
								}
							}, 2000);
						}
					};
					
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.garmin.android.RESTORE_DEFAULT_PROFILES");
					getActivity().registerReceiver(mReceiver, filter);
				}
		    });
		    builder.setNegativeButton(getString(android.R.string.cancel), null);
		    builder.show();
			break;
		}
		
		return true;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Each list item is a profile name string; in dock-select mode it may also be the "no
		// change" label.
		final String profileName = (String) l.getAdapter().getItem(position);
		
		if (mMode == MODE_FULL) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(profileName);
			
			CharSequence[] items;
			// The active profile is offered only rename, so it can be neither made current again
			// nor deleted from this dialog.
			if (mProfileManager.getActiveProfileName().equals(profileName)) {
				items = mEditOnlyItems;
			} else {
				items = mAllItems;
			}
			
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the array that was shown, so for the active profile index 0
					// (the lone rename entry) becomes case 1; the active name is read again here,
					// when the user clicks.
					boolean isActive = mProfileManager.getActiveProfileName().equals(profileName);
					
					// The active profile only offers the edit option
					int selectedItem = which;
					if (isActive) {
						selectedItem = 1;
					}
					
					switch (selectedItem) {
					case 0:
						// A null result means no profile has that name any more, and then nothing
						// happens.
						final Profile p = mProfileManager.getProfileByName(profileName);
						if (p != null) {
							mProgress = ProgressDialog.show(getActivity(), "", String.format(getString(R.string.changing_profile_format), profileName));
							AsyncTask<Void, Void, Void> profileTask = new AsyncTask<Void, Void, Void>() {
								
								@Override
								protected Void doInBackground(Void... params) {
									// The switch runs off the UI thread; onPostExecute then
									// updates the header and the adapter's highlight on the UI
									// thread.
									ProfileManager pm = ProfileManager.instance(getActivity());
									pm.setCurrentProfile(p.getId());
									return null;
								}
								
								@Override
								protected void onPostExecute(Void result) {
									mProgress.dismiss();
									mCurrentProfile.setText(p.getName());
									mAdapter.setCurrentProfile(p.getName());
								}
							};
							profileTask.execute();
						}
						
						break;
					case 1:
						ProfileDetailsFragment details = new ProfileDetailsFragment();
						Bundle bundle = new Bundle();
						// The "profile" argument holds the name to edit, and "iscurrent" is added
						// only when it is the active profile.
						bundle.putString("profile", profileName);
						
						if (mProfileManager.isActiveProfile(profileName)) {
							bundle.putBoolean("iscurrent", true);
						}
						
						details.setArguments(bundle);
						details.show(getFragmentManager(), "details");
						break;
						
					case 2:
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(String.format(getString(R.string.delete_profile_title_format), profileName));
						builder.setMessage(getString(R.string.delete_profile_message));
						builder.setPositiveButton(getString(R.string.delete_profile), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Not allowing deleting the active profile.
								if (!mProfileManager.isActiveProfile(profileName)) {
									mProfileManager.removeProfile(profileName);

									// A deleted dock profile falls back to the "no_dock_profile"
									// sentinel, and its label is updated to match.
									if (mProfileManager.isDockProfile(profileName)) {
										mProfileManager.setDockProfile("no_dock_profile");
										mDockProfile.setText(getString(R.string.no_change_profile));
									}

									resetAdapter();
								}
							}
						});
						builder.setNegativeButton(getString(android.R.string.cancel), null);
						builder.show();
						break;
					}
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		} else if (mMode == MODE_SELECT_ONLY) {
			// Select-only mode hands the clicked name back to the caller and closes; the picker
			// launched from the dock row depends on this.
			Intent data = new Intent();
			data.putExtra(SELECTED_PROFILE, profileName);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		} else if (mMode == MODE_SWITCH) {
			// Switch mode looks the name up to get the id, then switches and finishes through
			// switchProfile.
			final Profile p = mProfileManager.getProfileByName(profileName);
			if (p != null) {
				switchProfile(p.getName(), p.getId());
			}
		}
	}
	
	/**
	 * Replaces the list with the manager's profiles and refreshes the active and dock labels.
	 * Example: with profiles A and B, dock stored as "no_dock_profile" and mDockSelect set, the
	 * list becomes A, B and the "no change" label, and the highlight goes to that label.
	 */
	public void resetAdapter() {
		mAdapter.clear();
		mAdapter.addAll(mProfileManager.getProfiles());
		mAdapter.notifyDataSetChanged();
		String currentProfile = mProfileManager.getActiveProfileName();
		mAdapter.setCurrentProfile(currentProfile);
		mCurrentProfile.setText(currentProfile);
		
		String dockProfile = mProfileManager.getDockProfileName();
		// The stored sentinel is shown as the localized "no change" label.
		if (dockProfile.equals("no_dock_profile")) {
			dockProfile = getString(R.string.no_change_profile);
		}
		mDockProfile.setText(dockProfile);
		
		if (mDockSelect) {
			mAdapter.add(getString(R.string.no_change_profile));
			// In dock-select mode the highlight marks the current dock choice, replacing the
			// active-profile highlight set above.
			mAdapter.setCurrentProfile(dockProfile);
		}
	}
	
	/**
	 * Shows progress, waits 1000 ms on the handler, then calls setCurrentProfile with the id on a
	 * background task and finishes the activity when it completes.
	 */
	private void switchProfile(String name, final long id) {
		mProgress = ProgressDialog.show(getActivity(), "", String.format(getString(R.string.changing_profile_format), name));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	AsyncTask<Void, Void, Void> profileTask = new AsyncTask<Void, Void, Void>() {
    				@Override
    				protected Void doInBackground(Void... params) {
    					mProfileManager.setCurrentProfile(id);
    					return null;
    				}
    				
    				@Override
    				protected void onPostExecute(Void result) {
    					mProgress.dismiss();
    					getActivity().finish();
    				}
    			};
    			profileTask.execute();
            }
        }, 1000);
	}
}
