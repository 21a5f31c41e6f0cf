package com.garmin.android.gal.jni;

import android.os.RemoteException;

import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.service.ServiceManager;

/**
 * The list of recently found places. Failures are printed, never thrown.
 */
public class RecentsManager {

    private RecentsManager() {}

    /**
     * Finds the recent places whose names match the filter; a failed search ends with a null iterator.
     */
    public static GalIteratorAsyncTask<SearchResult> findRecents(final String aFilter,
            ISearchResultListener<SearchResult> aListener) {
        return new GalIteratorAsyncTask<SearchResult>(aListener, SearchResult.class) {
            @Override
            public ResultIterator getIterator() {
                ResultIterator iterator = null;
                try {
                    iterator = ServiceManager.getService().findRecents(aFilter);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (GarminServiceException e) {
                    e.printStackTrace();
                }
                return iterator;
            }
        };
    }

    /**
     * Adds a place to the recent finds.
     */
    public static void addRecent(SearchResult aPlace) {
        try {
            ServiceManager.getService().addRecent(aPlace);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every recent find.
     */
    public static void clearRecents() {
        try {
            ServiceManager.getService().clearRecents();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }
}
