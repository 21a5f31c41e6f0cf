/*
 * Part of the navigation engine stand-in (see Engine): the Trails natives.
 */
package garminos;

import android.graphics.Bitmap;
import com.garmin.android.gal.objs.AdventureDetails;
import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

class Trails {

    AsyncResultIterator findNamedTrailSearch(int resultFlags, String name, SemiCirclePosition posn) {
        return null;
    }

    AsyncResultIterator findAdventures(String name, SemiCirclePosition posn) {
        return null;
    }

    AsyncResultIterator findGpiDatabases(String name) {
        return null;
    }

    AsyncResultIterator findGpiCategories(SearchResult db, String name) {
        return null;
    }

    AsyncResultIterator findGpiRoutes(SearchResult category, SemiCirclePosition posn, String prefix) {
        return null;
    }

    AsyncResultIterator findGpiPoints(SearchResult category, SemiCirclePosition posn, String prefix, String subcatPrefix, int flags, Route route) {
        return null;
    }

    SearchResult getFirstGpiRoutePoint(SearchResult route) {
        return null;
    }

    boolean hasGpiRoutes(SearchResult category) {
        return false;
    }

    void setGpiRouteReview(SearchResult point) {
    }

    Bitmap getGpiImage(SearchResult point, int index) {
        return null;
    }

    AdventureDetails getAdventureDetails(int gdbIdx) {
        return null;
    }

    void saveAdventureLog(int gdbIdx, int rating, String message) {
    }
}
