/*
 * Part of the navigation engine stand-in (see Engine): the Search natives.
 */
package garminos;

import java.util.Collections;
import java.util.List;

import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.CityStateCountryStrings;
import com.garmin.android.gal.objs.MdbTypeFilter;
import com.garmin.android.gal.objs.MdbTypeFilterList;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Street;

class Search {

    CSC getDefaultRegion(SemiCirclePosition semiCirclePosition) {
        return null;
    }

    AsyncResultIterator getDefaultRegions(SemiCirclePosition semiCirclePosition) {
        return null;
    }

    MdbTypeFilter getSupportedFilters() {
        return null;
    }

    MdbTypeFilter getSupportedFilters(SemiCirclePosition semiCirclePosition, int mapState) {
        return null;
    }

    AsyncResultIterator countrySearch(String string) {
        return null;
    }

    AsyncResultIterator stateSearch(String string, CSC csc) {
        return null;
    }

    AsyncResultIterator findCity(String cityPartialName, CSC csc, int maxResults) {
        return null;
    }

    AsyncResultIterator findFuzzyCity(String cityPartialName, CSC csc, int maxResults) {
        return null;
    }

    AsyncResultIterator findAddress(int resultFlags, String houseNumber, Street street, CSC csc) {
        return null;
    }

    AsyncResultIterator findFuzzyAddress(int resultFlags, String houseNumber, String street, CityStateCountryStrings[] csc) {
        return null;
    }

    AsyncResultIterator findIntersection(Street street1, Street street2, CSC csc) {
        return null;
    }

    AsyncResultIterator findCityPoints(int resultFlags, String cityPartialName, CSC csc, SemiCirclePosition pt, int proximity) {
        return null;
    }

    AsyncResultIterator nearestPointsSearchSimple(int resultFlags, MdbTypeFilterList mdbTypes, String searchTerm, SemiCirclePosition pt, int trailPoiFlags) {
        return null;
    }

    AsyncResultIterator findFuzzyStreets(String partialName, CSC csc) {
        return null;
    }

    AsyncResultIterator findStreets(String partialName, CSC csc) {
        return null;
    }

    AsyncResultIterator findNearestCityPoints(int resultFlags, String cityPartialName, SemiCirclePosition pt, int proximity, Route startRoutePoint, int stopMeters) {
        return null;
    }

    SearchResult findNearestAddress(SemiCirclePosition pos) {
        return null;
    }

    AsyncResultIterator findCityStateCountry(String name) {
        return null;
    }

    AsyncResultIterator findRegions(String cityOrCountyName) {
        return null;
    }

    AsyncResultIterator findRecents(String name) {
        return null;
    }

    void addRecent(SearchResult obj) {
    }

    void clearRecents() {
    }

    AsyncResultIterator getSearchBarSuggestions(String namePrefix, SemiCirclePosition currentPos, Route currentRoute) {
        return null;
    }

    AsyncResultIterator searchBarSearch(String namePrefix, SemiCirclePosition currentPos, Route currentroute) {
        return null;
    }

    /** The held items the map shows, as search results at their positions: map scans look through them. */
    List<SearchResult> mapPoints() {
        return Collections.emptyList();
    }
}
