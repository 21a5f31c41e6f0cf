package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.service.ServiceManager;

/**
 * The free-text search of the search bar.
 */
public class SearchBarManager {

    private SearchBarManager() {}

    /**
     * Searches everything for the text, near a position or along a route; a failed search ends with a null
     * iterator.
     *
     * @param aText the text to search for.
     * @param aPosition the position to search around.
     * @param aRoute the route to search along, or null.
     * @param aListener the listener for the results.
     * @return the task to execute.
     */
    public static GalIteratorAsyncTask<SearchResult> doSearch(final String aText, final SemiCirclePosition aPosition,
            final Route aRoute, ISearchResultListener<SearchResult> aListener) {
        return new GalIteratorAsyncTask<SearchResult>(aListener, SearchResult.class) {
            @Override
            public ResultIterator getIterator() {
                ResultIterator iterator = null;
                try {
                    iterator = ServiceManager.getService().searchBarSearch(aText, aPosition, aRoute);
                } catch (RemoteException e) {
                } catch (GarminServiceException e) {
                }
                return iterator;
            }
        };
    }
}
