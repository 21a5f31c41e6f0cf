package com.garmin.android.gal.jni;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Searches the custom POI (GPI) databases: databases, their categories, routes and points. Failures are printed,
 * never thrown; a failed search ends with a null iterator.
 */
public class CustomPoisManager {

    private CustomPoisManager() {}

    /**
     * Finds the custom POI databases whose names start with the prefix.
     */
    public static GalIteratorAsyncTask<SearchResult> findGpiDatabases(final String aPrefix,
            ISearchResultListener<SearchResult> aListener) {
        return new GalIteratorAsyncTask<SearchResult>(aListener, SearchResult.class) {
            @Override
            public ResultIterator getIterator() {
                ResultIterator iterator = null;
                try {
                    iterator = ServiceManager.getService().findGpiDatabases(aPrefix);
                } catch (RemoteException e) {
                } catch (GarminServiceException e) {
                }
                return iterator;
            }
        };
    }

    /**
     * Finds the categories of a database whose names start with the prefix.
     */
    public static GalIteratorAsyncTask<SearchResult> findGpiCategories(final SearchResult aDatabase,
            final String aPrefix, ISearchResultListener<SearchResult> aListener) {
        return new GalIteratorAsyncTask<SearchResult>(aListener, SearchResult.class) {
            @Override
            public ResultIterator getIterator() {
                ResultIterator iterator = null;
                try {
                    iterator = ServiceManager.getService().findGpiCategories(aDatabase, aPrefix);
                } catch (RemoteException e) {
                } catch (GarminServiceException e) {
                }
                return iterator;
            }
        };
    }

    /**
     * Finds the routes of a database or category near a position.
     */
    public static GalIteratorAsyncTask<SearchResult> findGpiRoutes(final SearchResult aCategory,
            final SemiCirclePosition aPosition, final String aPrefix, ISearchResultListener<SearchResult> aListener) {
        return new GalIteratorAsyncTask<SearchResult>(aListener, SearchResult.class) {
            @Override
            public ResultIterator getIterator() {
                ResultIterator iterator = null;
                try {
                    iterator = ServiceManager.getService().findGpiRoutes(aCategory, aPosition, aPrefix);
                } catch (RemoteException e) {
                } catch (GarminServiceException e) {
                }
                return iterator;
            }
        };
    }

    /**
     * Finds the points of a category near a position, at most {@link SearchManager#MAX_RESULTS}, with no
     * subcategory filter and no route.
     */
    public static GalIteratorAsyncTask<SearchResult> findGpiPoints(final SearchResult aCategory,
            final SemiCirclePosition aPosition, final String aPrefix, ISearchResultListener<SearchResult> aListener) {
        return new GalIteratorAsyncTask<SearchResult>(aListener, SearchResult.class) {
            @Override
            public ResultIterator getIterator() {
                ResultIterator iterator = null;
                try {
                    iterator = ServiceManager.getService().findGpiPoints(aCategory, aPosition, aPrefix, "",
                            SearchManager.MAX_RESULTS, null);
                } catch (RemoteException e) {
                } catch (GarminServiceException e) {
                }
                return iterator;
            }
        };
    }

    /**
     * @return the first point of a custom POI route, or null.
     */
    public static SearchResult getFirstGpiRoutePoint(SearchResult aRoute) {
        try {
            return ServiceManager.getService().getFirstGpiRoutePoint(aRoute);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return true if the database or category holds routes; false also on error.
     */
    public static boolean hasGpiRoutes(SearchResult aCategory) {
        try {
            return ServiceManager.getService().hasGpiRoutes(aCategory);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Makes the given custom POI route the one the map reviews.
     */
    public static void setGpiRouteReview(SearchResult aRoute) {
        try {
            ServiceManager.getService().setGpiRouteReview(aRoute);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the point's image at the index, or null.
     */
    public static Bitmap getGpiImage(SearchResult aPoint, int aIndex) {
        try {
            return ServiceManager.getService().getGpiImage(aPoint, aIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        return null;
    }
}
