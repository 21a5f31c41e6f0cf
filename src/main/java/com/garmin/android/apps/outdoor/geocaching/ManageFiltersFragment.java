/*
 * Shows the saved geocache filter names as a list sorted by the default locale, and lets the user
 * create, edit and delete filters. Tapping a row, or the add menu item, opens
 * GeocacheFilterActivity with the filter. The result comes back through onActivityResult, which
 * adds, renames or removes entries in FilterManager. Long-press starts a multi-select action mode
 * for deleting or selecting all. After every change, recreateListAdapter rebuilds the list from
 * FilterManager, so the list always follows the manager's current names.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GeocacheFilter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ManageFiltersFragment extends ListFragment implements AbsListView.MultiChoiceModeListener
{
    /**
     * Create and edit share this request code, so onActivityResult handles both kinds of result
     * the same way.
     */
    private static final int REQ_CODE_FILTER = 1000;
    FilterManager mFilterManager;
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // Without this call the fragment's onCreateOptionsMenu is never invoked and the add item
        // never appears.
        setHasOptionsMenu( true );
        super.onCreate( savedInstanceState );
        mFilterManager = new FilterManager( getActivity() );
        getActivity().getActionBar().setTitle( R.string.manage_filters );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        ListView lv = getListView();
        lv.setTextFilterEnabled( true );

        // Long-press starts a contextual action mode whose callbacks are the
        // MultiChoiceModeListener methods of this class.
        lv.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE_MODAL );
        lv.setMultiChoiceModeListener( this );
        recreateListAdapter();
        setEmptyText( getActivity().getResources().getText( R.string.no_filters_message ) );
    }
    
    @Override
    public void onListItemClick( ListView l, View v, int position, long id )
    {
        Intent intent = new Intent( getActivity(), GeocacheFilterActivity.class );

        // Positions index the sorted name list built by recreateListAdapter, so the item is the
        // filter's name, which is also its key in FilterManager.
        ArrayAdapter<String> ad = (ArrayAdapter<String>) getListAdapter();
        String name = ad.getItem( position );
        intent.putExtra( "geocache_filter", (Parcelable) mFilterManager.getFilter( name ) );
        // The original name travels with the filter; onActivityResult reads the same key from the
        // result to know which entry the edit replaces.
        intent.putExtra( "geocache_filter_edit_name", name );
        intent.putExtra( "geocache_filter_create_edit", true );
        startActivityForResult( intent, REQ_CODE_FILTER );
    }

    @Override
    public void onItemCheckedStateChanged( ActionMode mode, int position, long id, boolean checked )
    {
        setSelectedTitle( mode );
    }

    @Override
    public boolean onCreateActionMode( ActionMode mode, Menu menu )
    {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate( R.menu.waypoint_manager_multiselect, menu );
        setSelectedTitle( mode );
        return true;
    }
    
    @Override
    public void onDestroyActionMode( ActionMode mode )
    {
    }

    @Override
    public boolean onPrepareActionMode( ActionMode mode, Menu menu )
    {
        return false;
    }
 
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        super.onCreateOptionsMenu( menu, inflater );
        inflater.inflate( R.menu.manage_filters, menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        Intent intent;
        switch( item.getItemId() )
        {
            case R.id.menu_add:    
                // FilterManager decides whether another filter may be stored; at the limit a
                // dialog is shown instead of opening the editor.
                if ( mFilterManager.canCreateNewFilter() == true )
                {
                    intent = new Intent( getActivity(), GeocacheFilterActivity.class );
                    // A new, empty GeocacheFilter is sent with no edit name, so its result arrives
                    // with a null name and skips the rename branch.
                    intent.putExtra( "geocache_filter", (Parcelable) new GeocacheFilter() );
                    intent.putExtra( "geocache_filter_create_edit", true );
                    
                    startActivityForResult( intent, REQ_CODE_FILTER );
                }
                else
                {
                    MaxNumberOfFiltersDialogFragment dialog = new MaxNumberOfFiltersDialogFragment();
                    dialog.show( getActivity().getFragmentManager(), "max_filters" );
                }
                    
                break;
        }
        return ( super.onOptionsItemSelected( item ) );
    }

    @Override
    public boolean onActionItemClicked( ActionMode mode, MenuItem item )
    {
        boolean handled = true;
        switch( item.getItemId() )
        {
            case R.id.menu_delete:
                deleteFilters();
                // Finishing the mode after deletion closes the selection bar, whereas select-all
                // below keeps it open.
                mode.finish();
                break;
                
            case R.id.menu_selectall:
                selectAllFilters();
                break;
                
            default:
                handled = false;
                break;
        }
        return ( handled );
    }
 
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) 
    {
        // Cancelled results are ignored and the list is left unchanged.
        if ( requestCode == REQ_CODE_FILTER && resultCode == Activity.RESULT_OK )
        {
            GeocacheFilter filter = (GeocacheFilter)data.getParcelableExtra( "geocache_filter" );
            String name = data.getStringExtra( "geocache_filter_edit_name" );
        
            // A null filter in the result means the edited filter is removed under its original
            // name.
            if ( filter == null )
            {
                mFilterManager.deleteFilter( name );
            }
            else
            {
                String editName = data.getStringExtra( "geocache_filter_edit_name_result" );
                
                // For a rename, e.g. 'Easy' edited to 'Easy Nearby', the old entry is deleted and
                // the filter is then added as 'Easy Nearby'; a new filter has no old name and is
                // added directly.
                if( name != null && !name.equals( editName ) )
                {
                    if( editName.trim().isEmpty() )
                    { 
                        // A blank new name keeps the old name.
                        editName = name;
                    }
                    else
                    {
                        // The filter was renamed: remove it under the old name before it is
                        // added under the new one.
                        mFilterManager.deleteFilter( name );
                    }
                }

                mFilterManager.addFilter( editName, filter );
            }
            // The list is rebuilt after every accepted result so it shows the current names in
            // sorted order.
            recreateListAdapter();
        }
    }
    
    private void setSelectedTitle( ActionMode mode )
    {
        ListView lv = getListView();
        // This runs on every check change, so select-all updates the count once per row.
        int numChecked = lv.getCheckedItemCount();
        switch ( numChecked )
        {
            case 0:
                mode.setTitle( null );
                break;

            default:
                // With e.g. 3 rows checked, the title is the waypoint_select format string filled
                // with 3.
                mode.setTitle( String.format( getString( R.string.waypoint_select ), numChecked ) );
                break;
        }
    }
    
    private void recreateListAdapter()
    {
        Collator collator = Collator.getInstance( Locale.getDefault() );
        
        // The names are copied into a new list before sorting, so the collection returned by
        // getFilterNames is not reordered.
        ArrayList<String> filterNames = new ArrayList<String>( mFilterManager.getFilterNames() );
        // Collator orders the names by the default locale's rules rather than by raw character
        // codes.
        Collections.sort( filterNames, collator );
        setListAdapter( new ArrayAdapter<String>( getActivity(), R.layout.activated_simple_list_item_1, android.R.id.text1, filterNames ) );
    }
    
    private void selectAllFilters()
    {
        ListView lv = getListView();
        
        // Each setItemChecked call fires onItemCheckedStateChanged, which refreshes the title.
        for( int i = 0; i < getListAdapter().getCount(); i++ )
        {
            lv.setItemChecked( i, true );
        }
    }
    
    private void deleteFilters()
    {
        ListView lv = getListView();
        // The array can hold false entries for rows that were checked and later unchecked, hence
        // the test below.
        SparseBooleanArray selectedFilters = lv.getCheckedItemPositions();
        for( int i = 0; i < selectedFilters.size(); i++ )
        {
            // If the request is to delete, we don't care about the false case, just
            // do the delete on a true.
            if ( selectedFilters.valueAt( i ) )
            {
                // Names are read while the old adapter is still set, and the adapter is rebuilt
                // only after the loop, so every position stays valid for each deletion.
                String item = (String)lv.getItemAtPosition( selectedFilters.keyAt( i ) );
                mFilterManager.deleteFilter( item );
            }
        }
        recreateListAdapter();
    }
}
