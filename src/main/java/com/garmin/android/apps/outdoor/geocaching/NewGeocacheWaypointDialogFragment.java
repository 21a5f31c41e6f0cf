/*
 * Builds an "add stage" dialog holding a note field and a coordinate editor. The editor's type
 * comes from the user's coordinate format setting, and it is prefilled from the position passed in
 * the arguments. The Add button hands the editor's location and the note text to the host activity
 * through NewGeocacheWaypointDialogListener, so the host must implement that interface. While the
 * dialog is up, the editor reports changes through onCoordinateValueChanged, which enables Add
 * only while the coordinates are valid.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormat;
import com.garmin.android.apps.outdoor.coordinates.CoordinateFormatFactory;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings;
import com.garmin.android.gal.objs.SemiCirclePosition;

public class NewGeocacheWaypointDialogFragment extends DialogFragment implements CoordinateFormat.CoordinateChangeListener
{
    /**
     * Argument key under which the caller stores a SemiCirclePosition used as the starting
     * location.
     */
    public static final String ARG_SEMI_CIRCLE_LOCATION = "semi_circle_location";
    private EditText mNote;
    private CoordinateFormat mCoordinates;
    
    /**
     * An interface that will be implemented by an activity that contains this fragment.
     */
    public interface NewGeocacheWaypointDialogListener
    {
        /**
         * Receives the location from the coordinate editor and the note text exactly as typed,
         * untrimmed.
         */
        public void addNewWaypoint( SemiCirclePosition location, String comment );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        ViewGroup view = (ViewGroup) getActivity()
            .getLayoutInflater()
            .inflate( R.layout.new_geocache_waypoint, null );

        // Inflated with no parent because the view is handed to the AlertDialog builder below.
        mNote = (EditText) view.findViewById( R.id.waypoint_note_edit );

        // Load the Coordinate Format View
        mCoordinates = CoordinateFormatFactory.getCoordinateFormat( 
                                                                    CoordinateSettings.CoordinateFormatType.Setting.get( getActivity() ),
                                                                    this );
        // If the factory returns no editor for the configured format, no coordinate view is
        // created.
        if ( mCoordinates != null )
        {
            mCoordinates.createView( getActivity(), view );
            String text = mCoordinates.getCoordinateLabel();
            TextView formatLabel = (TextView) view.findViewById( R.id.format_label );
            // An empty label hides the label view rather than leaving a blank row.
            if ( !text.isEmpty() )
            {
                formatLabel.setText( mCoordinates.getCoordinateLabel() );
            }
            else
            {
                formatLabel.setVisibility( View.GONE );
            }
            
            // getArguments() must be non-null here, so the fragment has to be created with an
            // arguments bundle, even if it holds no location.
            SemiCirclePosition location = (SemiCirclePosition)getArguments().getParcelable( ARG_SEMI_CIRCLE_LOCATION );
            if( location != null )
            {
                mCoordinates.setLocation( location );
            }
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( R.string.add_stage )
        .setPositiveButton( R.string.add, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // Send the positive button event back to the host activity
                NewGeocacheWaypointDialogListener hostActivity = (NewGeocacheWaypointDialogListener) getActivity();
                // The cast requires the hosting activity to implement
                // NewGeocacheWaypointDialogListener.
                hostActivity.addNewWaypoint( mCoordinates.getLocation(), mNote.getText().toString() );
            }
        } )
        .setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int id )
            {
                NewGeocacheWaypointDialogFragment.this.getDialog().cancel();
            }
        } )
        .setView( view );
        
        return builder.create();
    }

    // Coordinate change listener
    @Override
    public void onCoordinateValueChanged()
    {
        // Change callbacks that arrive before the dialog exists are skipped.
        if ( getDialog() != null )
        {
            // Enable/Disable OK button when coordinates change.
            ( (AlertDialog) getDialog() ).getButton( DialogInterface.BUTTON_POSITIVE ).setEnabled( mCoordinates.isValid() );
        }
    }
}
