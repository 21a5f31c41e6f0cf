/*
 * Adapts profile names to checked rows, marking the row whose name matches the current profile.
 * setCurrentProfile stores the name and notifies the adapter, so the visible rows redraw with the
 * new mark.
 */
package com.garmin.android.apps.outdoor.profiles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;

/**
 * Displays a list of profiles along with an active profile check mark.
 */
public class ProfileListAdapter extends ArrayAdapter< String > {
	private String mCurrent;

	public ProfileListAdapter( Context context, String currentProfile ) {
		super(context, com.garmin.android.apps.outdoor.R.layout.simple_list_item_checked);
		
		// The constructor goes through the setter, so the mark is applied in the same way as on
		// later changes.
		setCurrentProfile( currentProfile );
	}
	
	public void setCurrentProfile( String currentProfile ) {
		mCurrent = currentProfile;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ){
		// The match ignores case, so a current profile of "hiking" checks the row "Hiking".
		String profileName = getItem( position );
		
		// Help construct the view
		if ( convertView == null ) {
			// A newly created row already has its text set by ArrayAdapter. The check drawable is
			// added once per created row and stays on recycled rows, which only need new text.
			convertView = super.getView(position, convertView, parent);
			((CheckedTextView)convertView).setCheckMarkDrawable( R.drawable.profile_check );
		} else {
			((CheckedTextView)convertView).setText( profileName );
		}
		
		// Check the active profile
		if ( mCurrent.equalsIgnoreCase( profileName ) ) {
			((CheckedTextView)convertView).setChecked( true );
		} else {
			((CheckedTextView)convertView).setChecked( false );
		}
		
		// Return the view to use
		return convertView;
	}
	
	static public class ViewHolder {
		public TextView mTitle;
	}

}
