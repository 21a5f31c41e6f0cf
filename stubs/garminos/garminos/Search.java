/*
 * Part of the navigation engine stand-in (see Engine): the Search natives. They search the map data (MapData, read
 * from Garmin/MapData.txt on first use), the recent finds the app hands in and, for the search bar, the stored
 * waypoints and geocaches. A name matches a text when the text (ignoring case) starts the name or one of its words;
 * the empty text matches all. Searches near a position give the nearest first; all give no more than asked. Map
 * scans look through the map data's points and cities too, and its streets give navigation the speed limit.
 */
package garminos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.framework.util.location.AddressAttribute;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.CityStateCountryStrings;
import com.garmin.android.gal.objs.GeocacheFilter;
import com.garmin.android.gal.objs.Intersection;
import com.garmin.android.gal.objs.MdbTypeFilter;
import com.garmin.android.gal.objs.MdbTypeFilterList;
import com.garmin.android.gal.objs.MdbTypeSubtypeAttribute;
import com.garmin.android.gal.objs.NavInfo;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.Route;
import com.garmin.android.gal.objs.SearchBarSuggestion;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.objs.Street;
import com.garmin.android.gal.objs.TypeSubtypePair;

class Search {

    private static final String[] REGION_KINDS = { "COUNTRY", "STATE", "CITY" };
    /** Map types (GmapConstants) of the addresses and intersections, and of the cities. */
    private static final int ADDRESS_TYPE = 22;
    private static final int CITY_TYPE = 23;
    private static final int MARINE_SERVICES_TYPE = 18;
    /** Map types (GmapConstants) of the named trails and of the custom POIs (Trails). */
    private static final int NAMED_TRAIL_TYPE = 20;
    private static final int EXTRAS_TYPE = 21;
    private static final int MAX_RESULTS = 50;
    private static final int MAX_SUGGESTIONS = 10;
    /** The street the user is on is the nearest STREET record this near. */
    private static final float STREET_METRES = 100;

    private MapData mMap;
    /** The recent finds, newest first. */
    private final List<SearchResult> mRecents = new ArrayList<SearchResult>();

    private MapData map() {
        if (mMap == null) {
            mMap = MapData.load();
        }
        return mMap;
    }

    CSC getDefaultRegion(SemiCirclePosition semiCirclePosition) {
        List<CSC> regions = defaultRegions(semiCirclePosition);
        return regions.isEmpty() ? null : regions.get(0);
    }

    AsyncResultIterator getDefaultRegions(SemiCirclePosition semiCirclePosition) {
        return new AsyncResultIterator(defaultRegions(semiCirclePosition));
    }

    /** The countries of the map, nearest the position first. */
    private List<CSC> defaultRegions(SemiCirclePosition position) {
        List<CSC> regions = new ArrayList<CSC>();
        for (MapData.Entry country : map().entries("COUNTRY")) {
            regions.add(region(country));
        }
        return nearest(regions, position, 0);
    }

    MdbTypeFilter getSupportedFilters() {
        return supportedFilter(null, 0);
    }

    /** The types of the map within mapState kilometres of the position. */
    MdbTypeFilter getSupportedFilters(SemiCirclePosition semiCirclePosition, int mapState) {
        return supportedFilter(semiCirclePosition, mapState * 1000f);
    }

    /**
     * A filter of the map types present (within the distance of the position, if given): each type with the bit of
     * each of its subtypes present.
     */
    private MdbTypeFilter supportedFilter(SemiCirclePosition position, float meters) {
        HashMap<String, TypeSubtypePair> types = new HashMap<String, TypeSubtypePair>();
        for (MapData.Entry poi : near(map().entries("POI"), position, meters)) {
            addType(types, parseInt(poi.value(1)), parseInt(poi.value(2)));
        }
        for (String kind : new String[] { "STREET", "ADDRESS", "INTERSECTION" }) {
            if (!near(map().entries(kind), position, meters).isEmpty()) {
                addType(types, ADDRESS_TYPE, 0);
            }
        }
        if (!near(map().entries("CITY"), position, meters).isEmpty()) {
            addType(types, CITY_TYPE, 0);
        }
        if (!near(map().entries("TRAIL"), position, meters).isEmpty()) {
            addType(types, NAMED_TRAIL_TYPE, 0);
        }
        if (!map().entries("GPI").isEmpty()) {
            addType(types, EXTRAS_TYPE, 0);
        }
        return new MdbTypeFilter(types, types.size());
    }

    private static void addType(HashMap<String, TypeSubtypePair> types, int type, int subtype) {
        String key = Integer.toString(type);
        TypeSubtypePair pair = types.get(key);
        types.put(key, new TypeSubtypePair(type, (pair != null ? pair.getSubtype() : 0) | (1 << subtype)));
    }

    private static List<MapData.Entry> near(List<MapData.Entry> entries, SemiCirclePosition position, float meters) {
        if (position == null) {
            return entries;
        }
        Location from = position.toLocation();
        List<MapData.Entry> near = new ArrayList<MapData.Entry>();
        for (MapData.Entry entry : entries) {
            float[] distance = new float[1];
            Location.distanceBetween(from.getLatitude(), from.getLongitude(), entry.lat, entry.lon, distance);
            if (distance[0] <= meters) {
                near.add(entry);
            }
        }
        return near;
    }

    AsyncResultIterator countrySearch(String string) {
        return null;
    }

    AsyncResultIterator stateSearch(String string, CSC csc) {
        List<CSC> states = new ArrayList<CSC>();
        for (MapData.Entry state : map().entries("STATE")) {
            if (within(state, names(csc)) && matches(state.value(0), string)) {
                states.add(region(state));
            }
        }
        return new AsyncResultIterator(states);
    }

    AsyncResultIterator findCity(String cityPartialName, CSC csc, int maxResults) {
        return new AsyncResultIterator(cities(cityPartialName, csc, null, maxResults));
    }

    AsyncResultIterator findFuzzyCity(String cityPartialName, CSC csc, int maxResults) {
        return new AsyncResultIterator(cities(cityPartialName, csc, null, maxResults));
    }

    /** The cities of the region (null: all) whose names match, nearest the position (if given) first. */
    private List<CSC> cities(String name, CSC region, SemiCirclePosition position, int maxResults) {
        List<CSC> cities = new ArrayList<CSC>();
        for (MapData.Entry city : map().entries("CITY")) {
            if (within(city, names(region)) && matches(city.value(0), name)) {
                cities.add(region(city));
            }
        }
        return nearest(cities, position, maxResults);
    }

    AsyncResultIterator findAddress(int resultFlags, String houseNumber, Street street, CSC csc) {
        return null;
    }

    /** The addresses on the streets that match, with the house number (if given), in any of the regions. */
    AsyncResultIterator findFuzzyAddress(int resultFlags, String houseNumber, String street, CityStateCountryStrings[] csc) {
        List<SearchResult> addresses = new ArrayList<SearchResult>();
        for (MapData.Entry address : map().entries("ADDRESS")) {
            if (matches(address.value(1), street)
                    && (houseNumber == null || houseNumber.isEmpty() || houseNumber.trim().equals(address.value(0)))
                    && withinAny(address, csc)) {
                addresses.add(address(address));
            }
        }
        return new AsyncResultIterator(nearest(addresses, null, resultFlags));
    }

    private static boolean withinAny(MapData.Entry entry, CityStateCountryStrings[] regions) {
        if (regions == null || regions.length == 0) {
            return true;
        }
        for (CityStateCountryStrings region : regions) {
            if (within(entry, new String[] { region.mCountry, region.mState,
                    region.mType == CityStateCountryStrings.TYPE_CITY ? region.mCity : "" })) {
                return true;
            }
        }
        return false;
    }

    /** The intersections of the two streets (in either order) in the region. */
    AsyncResultIterator findIntersection(Street street1, Street street2, CSC csc) {
        List<Intersection> intersections = new ArrayList<Intersection>();
        for (MapData.Entry crossing : map().entries("INTERSECTION")) {
            String first = crossing.value(0);
            String second = crossing.value(1);
            boolean streets = (first.equalsIgnoreCase(street1.getName()) && second.equalsIgnoreCase(street2.getName()))
                    || (first.equalsIgnoreCase(street2.getName()) && second.equalsIgnoreCase(street1.getName()));
            if (streets && within(crossing, names(csc))) {
                Intersection intersection = new Intersection();
                fill(intersection, crossing, first + " & " + second);
                setAddress(intersection, crossing, null, null);
                ArrayList<String> names = new ArrayList<String>();
                names.add(first);
                names.add(second);
                intersection.getAttributes().putStringArrayList(AddressAttribute.INTERSECTION_STREETS, names);
                intersections.add(intersection);
            }
        }
        return new AsyncResultIterator(intersections);
    }

    AsyncResultIterator findCityPoints(int resultFlags, String cityPartialName, CSC csc, SemiCirclePosition pt, int proximity) {
        return new AsyncResultIterator(cities(cityPartialName, csc, pt, resultFlags));
    }

    /** The points of interest that pass one of the filters (and the marine services mask) and match the text. */
    AsyncResultIterator nearestPointsSearchSimple(int resultFlags, MdbTypeFilterList mdbTypes, String searchTerm, SemiCirclePosition pt, int trailPoiFlags) {
        List<SearchResult> points = new ArrayList<SearchResult>();
        for (MapData.Entry poi : map().entries("POI")) {
            int type = parseInt(poi.value(1));
            int bit = 1 << parseInt(poi.value(2));
            boolean passes = false;
            for (MdbTypeFilter filter : mdbTypes.getMdbTypeFilterList()) {
                TypeSubtypePair pair = filter.getMdbTypeFilter().get(Integer.toString(type));
                passes |= pair != null && (pair.getSubtype() & bit) != 0;
            }
            if (type == MARINE_SERVICES_TYPE && trailPoiFlags != 0) {
                passes &= (trailPoiFlags & bit) != 0;
            }
            if (passes && matches(poi.value(0), searchTerm)) {
                points.add(poi(poi));
            }
        }
        return new AsyncResultIterator(nearest(points, pt, resultFlags));
    }

    AsyncResultIterator findFuzzyStreets(String partialName, CSC csc) {
        return findStreets(partialName, csc);
    }

    AsyncResultIterator findStreets(String partialName, CSC csc) {
        List<Street> streets = new ArrayList<Street>();
        for (MapData.Entry entry : map().entries("STREET")) {
            if (within(entry, names(csc)) && matches(entry.value(0), partialName)) {
                Street street = new Street();
                fill(street, entry, entry.value(0));
                setAddress(street, entry, null, entry.value(0));
                streets.add(street);
            }
        }
        return new AsyncResultIterator(nearest(streets, null, MAX_RESULTS));
    }

    AsyncResultIterator findNearestCityPoints(int resultFlags, String cityPartialName, SemiCirclePosition pt, int proximity, Route startRoutePoint, int stopMeters) {
        return new AsyncResultIterator(cities(cityPartialName, null, pt, resultFlags));
    }

    SearchResult findNearestAddress(SemiCirclePosition pos) {
        List<SearchResult> addresses = new ArrayList<SearchResult>();
        for (MapData.Entry address : map().entries("ADDRESS")) {
            addresses.add(address(address));
        }
        addresses = nearest(addresses, pos, 1);
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /** The cities, states and countries whose names match. */
    AsyncResultIterator findCityStateCountry(String name) {
        List<CityStateCountryStrings> regions = new ArrayList<CityStateCountryStrings>();
        for (MapData.Entry entry : map().entries("COUNTRY")) {
            addStrings(regions, entry, name, CityStateCountryStrings.TYPE_COUNTRY);
        }
        for (MapData.Entry entry : map().entries("STATE")) {
            addStrings(regions, entry, name, CityStateCountryStrings.TYPE_STATE);
        }
        for (MapData.Entry entry : map().entries("CITY")) {
            addStrings(regions, entry, name, CityStateCountryStrings.TYPE_CITY);
        }
        return new AsyncResultIterator(regions);
    }

    private static void addStrings(List<CityStateCountryStrings> regions, MapData.Entry entry, String name, int type) {
        if (!matches(entry.value(0), name)) {
            return;
        }
        MapData.Entry city = entry.in("CITY");
        MapData.Entry state = entry.in("STATE");
        MapData.Entry country = entry.in("COUNTRY");
        CityStateCountryStrings strings = new CityStateCountryStrings(city != null ? city.value(0) : "", "",
                state != null ? state.value(0) : "", state != null ? state.value(1) : "",
                country != null ? country.value(0) : "", country != null ? country.value(1) : "", type);
        strings.setPosition(entry.lat, entry.lon);
        regions.add(strings);
    }

    /** The countries and states whose names match. */
    AsyncResultIterator findRegions(String cityOrCountyName) {
        List<CSC> regions = new ArrayList<CSC>();
        for (MapData.Entry entry : map().entries("COUNTRY")) {
            if (matches(entry.value(0), cityOrCountyName)) {
                regions.add(region(entry));
            }
        }
        for (MapData.Entry entry : map().entries("STATE")) {
            if (matches(entry.value(0), cityOrCountyName)) {
                regions.add(region(entry));
            }
        }
        return new AsyncResultIterator(regions);
    }

    AsyncResultIterator findRecents(String name) {
        List<SearchResult> recents = new ArrayList<SearchResult>();
        for (SearchResult recent : mRecents) {
            if (matches(text(recent), name)) {
                recents.add(recent);
            }
        }
        return new AsyncResultIterator(recents);
    }

    /** Puts a copy of the place first; an earlier find of the same place goes. */
    void addRecent(SearchResult obj) {
        for (int i = mRecents.size() - 1; i >= 0; i--) {
            SearchResult recent = mRecents.get(i);
            if (recent.getName().equals(obj.getName()) && recent.getLat() == obj.getLat()
                    && recent.getLon() == obj.getLon()) {
                mRecents.remove(i);
            }
        }
        mRecents.add(0, obj.clone());
        if (mRecents.size() > MAX_RESULTS) {
            mRecents.remove(MAX_RESULTS);
        }
    }

    void clearRecents() {
        mRecents.clear();
    }

    /** The distinct names of the search bar's results, nearest first. */
    AsyncResultIterator getSearchBarSuggestions(String namePrefix, SemiCirclePosition currentPos, Route currentRoute) {
        Set<String> labels = new LinkedHashSet<String>();
        for (SearchResult result : searchBar(namePrefix, currentPos)) {
            labels.add(text(result));
        }
        List<SearchBarSuggestion> suggestions = new ArrayList<SearchBarSuggestion>();
        CSC region = getDefaultRegion(currentPos);
        String prefix = namePrefix != null ? namePrefix.trim().toUpperCase(Locale.US) : "";
        for (String label : labels) {
            if (suggestions.size() < MAX_SUGGESTIONS) {
                int relevance = label.toUpperCase(Locale.US).startsWith(prefix) ? 2 : 1;
                suggestions.add(new SearchBarSuggestion(label, relevance, region));
            }
        }
        return new AsyncResultIterator(suggestions);
    }

    AsyncResultIterator searchBarSearch(String namePrefix, SemiCirclePosition currentPos, Route currentroute) {
        return new AsyncResultIterator(searchBar(namePrefix, currentPos));
    }

    /** The points of interest, cities, addresses, waypoints and geocaches that match, nearest first. */
    private List<SearchResult> searchBar(String text, SemiCirclePosition position) {
        List<SearchResult> results = new ArrayList<SearchResult>();
        for (MapData.Entry poi : map().entries("POI")) {
            results.add(poi(poi));
        }
        for (MapData.Entry address : map().entries("ADDRESS")) {
            results.add(address(address));
        }
        results.addAll(cities(null, null, null, 0));
        Engine engine = Engine.get();
        String name = text != null ? text : "";
        drain(engine.waypoints.findWaypoints(name, position, -1), results);
        drain(engine.geocaches.findGeocaches(name, position, new GeocacheFilter(), -1), results);
        List<SearchResult> matching = new ArrayList<SearchResult>();
        for (SearchResult result : results) {
            if (matches(text(result), text)) {
                matching.add(result);
            }
        }
        return nearest(matching, position, MAX_RESULTS);
    }

    private static void drain(ResultIterator iterator, List<SearchResult> results) {
        Object next;
        while (iterator != null && (next = iterator.next()) != null) {
            results.add((SearchResult) next);
        }
    }

    /** The text a result is found by: its name, or for an address its house number and street. */
    private static String text(SearchResult result) {
        if (!result.getName().isEmpty() || !AddressAttribute.hasAddress(result)) {
            return result.getName();
        }
        Address address = AddressAttribute.getAddress(result);
        String house = address.getSubThoroughfare();
        return ((house != null ? house + " " : "") + address.getThoroughfare()).trim();
    }

    /** True when the text is empty, or starts the name or one of its words, ignoring case. */
    static boolean matches(String name, String text) {
        String wanted = text != null ? text.trim().toUpperCase(Locale.US) : "";
        String upper = name != null ? name.toUpperCase(Locale.US) : "";
        if (upper.startsWith(wanted)) {
            return true;
        }
        for (int space = upper.indexOf(' '); space >= 0; space = upper.indexOf(' ', space + 1)) {
            if (upper.startsWith(wanted, space + 1)) {
                return true;
            }
        }
        return false;
    }

    /** The country, state and city names that a region stands for ("" where it leaves one open). */
    private static String[] names(CSC region) {
        if (region == null) {
            return null;
        }
        return new String[] { region.getCountry(), region.getFullStateName(),
                region.getRegionType() == CSC.CITY_REGION ? region.getName() : "" };
    }

    /** True when the record lies in the named region; null stands for everywhere. */
    private static boolean within(MapData.Entry entry, String[] region) {
        for (int i = 0; region != null && i < REGION_KINDS.length; i++) {
            if (region[i] != null && !region[i].isEmpty()) {
                MapData.Entry around = entry.in(REGION_KINDS[i]);
                if (around == null || !around.value(0).equalsIgnoreCase(region[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Sorts the places by their distance from the position (if given) and keeps the first (limit 0: all). */
    private static <T extends Place> List<T> nearest(List<T> places, SemiCirclePosition position, int limit) {
        if (position != null) {
            final Location from = position.toLocation();
            Collections.sort(places, new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    return Float.compare(from.distanceTo(a.toLocation()), from.distanceTo(b.toLocation()));
                }
            });
        }
        return limit > 0 && places.size() > limit ? new ArrayList<T>(places.subList(0, limit)) : places;
    }

    /** A region record as the app's region: a Country, State or City. */
    private CSC region(MapData.Entry entry) {
        Place body = new Place();
        fill(body, entry, entry.value(0));
        setAddress(body, entry, null, null);
        Bundle attributes = body.getAttributes();
        MapData.Entry country = entry.in("COUNTRY");
        attributes.putBoolean("street_name_first", country != null && "street first".equalsIgnoreCase(country.value(2)));
        int galType;
        if (entry.kind.equals("COUNTRY")) {
            galType = 1004;
            attributes.putInt("csc_region_type", CSC.COUNTRY_REGION);
            boolean states = false;
            for (MapData.Entry state : map().entries("STATE")) {
                states |= state.region == entry;
            }
            attributes.putBoolean("is_state", states);
        } else if (entry.kind.equals("STATE")) {
            galType = 1003;
            attributes.putInt("csc_region_type", CSC.STATE_REGION);
            attributes.putBoolean("is_state", true);
        } else {
            galType = 1002;
            attributes.putInt("csc_region_type", CSC.CITY_REGION);
        }
        return build(CSC.CREATOR, galType, body);
    }

    private static SearchResult address(MapData.Entry entry) {
        SearchResult address = new SearchResult();
        fill(address, entry, "");
        setAddress(address, entry, entry.value(0), entry.value(1));
        return address;
    }

    private SearchResult poi(MapData.Entry entry) {
        SearchResult poi = new SearchResult();
        fill(poi, entry, entry.value(0));
        setAddress(poi, entry, null, null);
        poi.getAttributes().putInt(MdbTypeSubtypeAttribute.MDB_TYPE, parseInt(entry.value(1)));
        poi.getAttributes().putInt(MdbTypeSubtypeAttribute.MDB_SUBTYPE, parseInt(entry.value(2)));
        Marine.describe(map(), entry, poi);
        return poi;
    }

    private static void fill(Place place, MapData.Entry entry, String name) {
        place.setName(name);
        place.setPosition(entry.lat, entry.lon);
    }

    /** The postal address of a record: the house and street given, and the regions it lies in. */
    private static void setAddress(Place place, MapData.Entry entry, String house, String street) {
        Address address = new Address(Locale.getDefault());
        address.setSubThoroughfare(house);
        address.setThoroughfare(street);
        Bundle extras = new Bundle();
        MapData.Entry city = entry.in("CITY");
        MapData.Entry state = entry.in("STATE");
        MapData.Entry country = entry.in("COUNTRY");
        if (city != null) {
            address.setLocality(city.value(0));
        }
        if (state != null) {
            address.setAdminArea(state.value(1));
            extras.putString(AddressAttribute.FULL_STATE, state.value(0));
        }
        if (country != null) {
            address.setCountryName(country.value(0));
            address.setCountryCode(country.value(1));
        }
        address.setExtras(extras);
        place.getAttributes().putParcelable(AddressAttribute.ADDRESS, address);
    }

    /** The GAL object of the type id with the body's fields (a place's, a marine table's), built as from the engine. */
    static <T> T build(Parcelable.Creator<T> creator, int galType, Parcelable body) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(galType);
            body.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The held items the map shows, as search results at their positions: map scans look through them. */
    List<SearchResult> mapPoints() {
        List<SearchResult> points = new ArrayList<SearchResult>();
        for (MapData.Entry poi : map().entries("POI")) {
            points.add(poi(poi));
        }
        points.addAll(cities(null, null, null, 0));
        return points;
    }

    /** The speed limit (m/s) of the street the position is on: the nearest STREET record within STREET_METRES. */
    float speedLimit(Location position) {
        float limit = 0;
        float nearest = STREET_METRES;
        for (MapData.Entry street : map().entries("STREET")) {
            float[] distance = new float[1];
            Location.distanceBetween(position.getLatitude(), position.getLongitude(), street.lat, street.lon, distance);
            if (distance[0] <= nearest) {
                nearest = distance[0];
                limit = Trails.number(street.value(1));
            }
        }
        return limit > 0 ? limit : NavInfo.INVALID_DISTANCE;
    }
}
