/*
 * Shows the chart notes for one place in a WebView. onCreateView keeps the WebView and reads the
 * place from the fragment arguments. populateDetails then runs on every resume. It first loads a
 * loading message, then replaces it either with notes fetched from the service for the place's
 * chart ID, or with search error text when the place has no chart ID or the service call fails.
 */
package com.garmin.android.apps.outdoor.review;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.MdbMarineChartInfoAttribute;
import com.garmin.android.gal.service.ServiceManager;

public class ChartnotesFragment extends Fragment
{

    private final static String sTAG = ChartnotesFragment.class.getSimpleName();


    /**
     * Set in onCreateView and read by populateDetails; both fields are valid once the view exists.
     */
    protected WebView mNotesView;
    protected Place mPlace;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = inflater.inflate( R.layout.chart_notes, container, false );
        mNotesView = (WebView) rootView.findViewById( R.id.chartnotes );
        // When the arguments hold no place, mPlace stays null and populateDetails does nothing, so
        // the WebView is left empty.
        mPlace = Place.getFromBundle( getArguments() );
        setHasOptionsMenu( true );
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on each resume, so the notes are fetched again every time the fragment comes back
        // to the foreground.
        populateDetails();
    }

    private void populateDetails()
    {
        if ( mPlace != null )
        {
            Activity activity = getActivity();

            activity.getActionBar();
            String notes = activity.getString( R.string.widget_loading_message );
            // The loading text is loaded first, as HTML with no base URL, so the view shows
            // something before the service replies.
            mNotesView.loadDataWithBaseURL(null, notes, "text/html", "UTF-8", null);
            // Without a chart ID there is nothing to ask the service for, so the error text
            // replaces the loading message at once.
            if ( !MdbMarineChartInfoAttribute.hasChartID( mPlace ) )
            {
                notes = activity.getString( R.string.search_error );
                mNotesView.loadDataWithBaseURL(null, notes, "text/html", "UTF-8", null);
            }
            else
            {
                try
                {
                    // The notes string from the service is loaded below as HTML.
                    notes = ServiceManager.getService().getChartNotes( MdbMarineChartInfoAttribute.getChartID( mPlace ) );
                }
                catch ( final RemoteException e )
                {
                    Log.e( sTAG, "RemoteException" );
                    notes = activity.getString( R.string.search_error );
                }
                catch ( GarminServiceException e )
                {
                    Log.e( sTAG, "GarminServiceException" );
                    notes = activity.getString( R.string.search_error );
                }
                // If either exception was caught, notes holds the search error text, so that
                // text is shown instead of the loading message.
                mNotesView.loadDataWithBaseURL( null, notes, "text/html", "UTF-8", null );
            }
        }
    }

}
