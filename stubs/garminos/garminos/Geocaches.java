/*
 * Part of the navigation engine stand-in (see Engine): the Geocaches natives.
 */
package garminos;

import java.util.Collections;
import java.util.List;

import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheFilter;
import com.garmin.android.gal.objs.GeocacheInventory;
import com.garmin.android.gal.objs.GeocacheLog;
import com.garmin.android.gal.objs.GeocacheUserLog;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

class Geocaches {

    AsyncResultIterator findGeocaches(String query, SemiCirclePosition posn, GeocacheFilter filter, int resultFlags) {
        return null;
    }

    SearchResult getSearchResultFromGdbIdx(int uniqueIdx) {
        return null;
    }

    GeocacheDetails getGeocacheDetails(int geocacheGdbIdx) {
        return null;
    }

    GeocacheLog[] getGeocacheLogs(int geocacheGdbIdx) {
        return null;
    }

    GeocacheInventory[] getGeocacheInventory(int geocacheGdbIdx) {
        return null;
    }

    void saveGeocacheUserLog(GeocacheUserLog geocacheUserLog) {
    }

    boolean exportGeocache(int gdbIdx, String filename) {
        return false;
    }

    boolean verifyGeocacheQrCode(int gdbIdx, String qrCode) {
        return false;
    }

    boolean verifyGeocacheSecretCode(int gdbIdx, String qrCode) {
        return false;
    }

    boolean verifyGeocachePhrase(int gdbIdx, String qrCode) {
        return false;
    }

    SearchResult findClosestUnattemptedGeocache() {
        return null;
    }

    /** Stores an item of an imported GPX file, which has the given file index. */
    void importGeocache(Gpx.Point point, int flogIdx) {
    }

    /** The held items the map shows, as search results at their positions: map scans look through them. */
    List<SearchResult> mapPoints() {
        return Collections.emptyList();
    }
}
