package com.garmin.android.apps.outdoor.profiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;

import java.util.List;

/**
 * Shows the name of a profile for adding a new profile or renaming an existing one.
 */
public class ProfileDetailsFragment extends DialogFragment {
	// Bundle extras
	public final static String EXTRA_PROFILE_NAME = "profile";
	public final static String EXTRA_IS_CURRENT = "iscurrent"; // Used to determine if this profile is active.

	// Edit modes
	private static final int MODE_ADD = 0; // Add a new profile
	private static final int MODE_UPDATE = 1; // Update profile
	
	// Profile being edited (can only edit one Profile at a time)
	private String mProfile;
	// Remember which mode the fragment is in
	private int mMode;
	// Remember if the profile name is a duplicate
	private boolean mIsDuplicate = false;
	
	// For detecting duplicate profile names
	private List<String> mProfileList;

	private EditText mProfileName;
	private LinearLayout mDuplicateView;
	
	private volatile boolean mIsSaving = false;
	private ProgressDialog mProgress;
	
    /**
     * Create the profile dialog box.
     */	
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		LayoutInflater factory = LayoutInflater.from( getActivity() );
		final View profileDetailsView = factory.inflate( R.layout.profile_details, null );
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView( profileDetailsView );

		builder.setNegativeButton( android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						dialog.dismiss();
					}
				});
		
		builder.setPositiveButton( android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						processSaveChanges();
					}
				});
		
        // Before beginning, see what we've been asked to do
        Bundle bundle = getArguments();
        if ( bundle != null ) {
        	// Without arguments, mProfile stays null and the dialog opens in add mode.
        	mProfile = bundle.getString( EXTRA_PROFILE_NAME );
        }
        
		mProfileName = (EditText) profileDetailsView.findViewById( R.id.profileName );
		mDuplicateView = (LinearLayout) profileDetailsView.findViewById( R.id.duplicateName );
		
        if ( mProfile == null ) {
        	mMode = MODE_ADD;
        	builder.setTitle( R.string.new_profile_title );
        } else {
			mMode = MODE_UPDATE;
			// Insert the current profile name into the name field
			mProfileName.setText( mProfile );
			builder.setTitle( R.string.edit_profile_title );
		}
		
		// Get the current profiles
		ProfileManager pm = ProfileManager.instance( getActivity() );
		// The list is read once, when the dialog is created. Names added elsewhere while it is
		// open are not checked.
		mProfileList = pm.getProfiles();
		
		// Filter out current name to allow upper/lower case name editing of current profile
		if ( mProfile != null )
			mProfileList.remove( mProfile );
		
		mProfileName.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The flag is reset before every scan, so correcting a duplicate name lets saving
				// go ahead again. Case is ignored: "Home" and "home" count as the same name. An
				// empty list never flags a duplicate.
				String modifiedName = mProfileName.getText().toString();
				boolean profileExists = false;
				int size = mProfileList.size();
				mIsDuplicate = false;
				for ( int i = 0; i < size; i++ ) {
					if ( modifiedName.equalsIgnoreCase(mProfileList.get( i )) ) {
						profileExists = true;
						mIsDuplicate = true;
					}
				}
				
				// The warning view and mIsDuplicate always change together.
				mDuplicateView.setVisibility(( profileExists ) ? View.VISIBLE : View.GONE);
			}
        });
		
		// Show the keyboard when the field is touched
		mProfileName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if ( hasFocus ) {
		        	getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
		        }
		    }
		});
		
		// Save changes when the done key is pressed
		mProfileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (EditorInfo.IME_ACTION_DONE == actionId) {
	                // The OK button is dismissed by the dialog itself, but the done key must
	                // dismiss explicitly. The dialog closes here even when a duplicate name meant
	                // nothing was saved.
	                processSaveChanges();	            	
	            	getDialog().dismiss();	            	
	                handled = true;
	            }
	            // Returning false for other actions leaves them to the default handling.
	            return handled;
	        }
	    });		
		return builder.create();
	}

	@Override
    public void onResume() { 
	   super.onResume();
	   
	   // Request focus on the text field so the keyboard will be shown.
	   mProfileName.requestFocus();
	   
	}
	
	/**
	 * Implemented by the hosting activity. It is called on the main thread once a save finishes,
	 * with the new name.
	 */
	public interface NameChangeListener {
		public void onNameChange( String profileName );
	}

	/**
	 * Saves changes unless the name is a duplicate. Saving finishes in the background.
	 */
	private void processSaveChanges() {
	    // The background task reports completion through onPostExecute.
	    if ( !mIsDuplicate ) {
	    	saveChanges();
	    }		
	}
	
	/**
	 * Shows a progress dialog, and then adds or renames the profile
	 * through the ProfileManager and informs the activity of the new name.
	 */
	private void saveChanges() {
		// A name equal to the current one, ignoring case, counts as unchanged. Nothing is saved
		// and mIsSaving is left as it is.
		final String profileName = mProfileName.getText().toString();
		// Don't save changes if the name hasn't changed
		if ( mProfile != null && mProfile.equalsIgnoreCase(profileName) ) 
			return;
		
		// An empty name saves nothing. mIsSaving is cleared.
		if ( profileName.isEmpty() ) {
			mIsSaving = false;
			return;
		}
		
	    // Consider this a modal dialog
		mProgress = ProgressDialog.show(getActivity(), "", getString( R.string.saving_profile ) );
		// This is set before execute.
		mIsSaving = true;
		// Kept so the task can finish after the dialog is dismissed.
		final Activity activity = getActivity();
		AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground( Void... params )
			{
				ProfileManager manager = ProfileManager.instance( activity );
				
				// Add profile to ProfileManager if in add mode
				if ( mMode == MODE_ADD ) {
					manager.addProfile( profileName );
				}
				// Save changes to ProfileManager if in update mode
				else {
					manager.renameProfile( mProfile, profileName );
				}					
				
				// Mark the newly added profile as active
				if ( mMode == MODE_ADD ) {
					// Only a new profile becomes current. A rename leaves the current profile as
					// it is.
					manager.setCurrentProfile( profileName );
				}
				
				// We're done saving
				mIsSaving = false;
	        	
				return null;
			}
			
			@Override
			protected void onPostExecute( Void result )
			{
				// Hide the progress dialog
				mProgress.dismiss();
				
				// We saved our changes... now inform the listeners of changes
				try {
					// Any exception here is ignored, including one from a host that does not
					// implement NameChangeListener.
					NameChangeListener listener = (NameChangeListener)activity;
					listener.onNameChange( profileName );					
				} catch (Exception e) {					
				}
			}
			
		};
		saveTask.execute();		
	}	
}
