/*
 * Loads search suggestions for a text near the device's last known location from the service on
 * the loader's background thread. It returns them as a cursor with an _ID column and a QUERY_TERM
 * column holding each suggestion's label.
 */
package com.garmin.android.apps.outdoor.searchbar;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.RemoteException;
import android.provider.BaseColumns;

import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.SearchBarSuggestion;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.service.ServiceManager;

public class SuggestionLoader extends CursorLoader {

    public static final String QUERY_TERM = "queryterm";

    private String[] sColumns = new String[] { BaseColumns._ID, QUERY_TERM };

    private String mSearchText;
    private SemiCirclePosition mPosn;

    public SuggestionLoader(Context context, String searchText) {
        super(context);
        mSearchText = searchText;
        // The position is taken once, when the loader is built, and is not refreshed on later
        // loads.
        mPosn = new SemiCirclePosition(LocationHelper.getLastKnownLocation(context));
    }

    /**
     * Changing the text does not start a new load; it takes effect only when loadInBackground next
     * runs.
     */
    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    @Override
    public Cursor loadInBackground() {

        // The cursor is created before the service call, so a failure still returns a cursor,
        // possibly with no rows.
        final MatrixCursor cursor = new MatrixCursor(sColumns);

        try {

            final ResultIterator itr = ServiceManager.getService().getSearchBarSuggestions(mSearchText, mPosn,
                    null);

            try {
                // Iteration stops when next returns null; a first null yields an empty cursor.
                SearchBarSuggestion sugg = SearchBarSuggestion.class.cast(itr.next());

                while (sugg != null) {
                    // The row count before adding serves as the id, so rows get ids 0, 1, 2 and so
                    // on in service order.
                    final Object[] values = { cursor.getCount(), sugg.getLabel() };
                    cursor.addRow(values);
                    sugg = SearchBarSuggestion.class.cast(itr.next());
                }
            }
            finally {
                // Reached whether or not an exception was thrown.
                itr.nativeFinalize();
            }

        }
        catch (RemoteException re) {
            // The error is only logged, and any rows added before the failure are still returned.
            re.printStackTrace();
        }
        catch (GarminServiceException gse) {
            gse.printStackTrace();
        }

        return cursor;
    }
}
