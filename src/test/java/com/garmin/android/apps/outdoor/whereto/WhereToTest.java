/*
 * Tests Where To? and the search screens it starts, using a small map-data text file in which each
 * line holds a record kind, a position and its names. Each test begins with start, which writes
 * the file, starts the app, sets a last GPS fix beside 100 Main St and launches the first screen;
 * open launches later screens without repeating that setup. Screens are linked through the intents
 * they start: started takes the next started intent and checks its class, Host.launch opens it,
 * and returnResult hands a finished screen's result back to its caller. rows flattens each list
 * row's visible texts into "a|b" strings, which click matches by prefix and the assertions compare
 * whole.
 */
package com.garmin.android.apps.outdoor.whereto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.coordinates.CoordinatesActivity;
import com.garmin.android.apps.outdoor.map.SelectFromMapActivity;
import com.garmin.android.apps.outdoor.recents.RecentFindsActivity;
import com.garmin.android.apps.outdoor.poi.PoiCategoryActivity;
import com.garmin.android.apps.outdoor.poi.PoiSearchActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewActivity;
import com.garmin.android.apps.outdoor.searchbar.SearchBarActivity;
import com.garmin.android.apps.outdoor.views.widget.DistanceBearingView;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.CityStateCountryStrings;
import com.garmin.android.location.attributes.MediaStoreImageAttribute;


/**
 * Where To? and the searches it starts, on a small map-data file, from the device's last fix in Olathe.
 */
@RunWith(RobolectricTestRunner.class)
public class WhereToTest {

    /**
     * Each line is a kind, then latitude,longitude, then names separated by bars. Germany carries
     * an extra "street first" field, which the street-first address test depends on. Germany has
     * no state lines, so Berlin and its street hang directly under the country. The fix set in
     * start, 38.8813,-94.8193, is about 0.0002 degrees from 100 Main St and 0.0003 from 200 Main
     * St, which gives the nearest-first orders the tests expect.
     */
    static final String MAP = ""
            + "COUNTRY|39.8,-98.6|United States|US\n"
            + "STATE|38.5,-98.0|Kansas|KS\n"
            + "CITY|38.88,-94.82|Olathe\n"
            + "STREET|38.8810,-94.8190|Main St\n"
            + "STREET|38.8820,-94.8200|Oak Ave\n"
            + "ADDRESS|38.8811,-94.8191|100|Main St\n"
            + "ADDRESS|38.8815,-94.8196|200|Main St\n"
            + "INTERSECTION|38.8815,-94.8195|Main St|Oak Ave\n"
            + "POI|38.8830,-94.8180|Olathe Diner|3|0\n"
            + "POI|38.8900,-94.8100|Pizza Place|3|15\n"
            + "POI|38.8850,-94.8150|Quick Fuel|1|0\n"
            + "CITY|38.97,-94.73|Lenexa\n"
            + "STATE|38.6,-92.5|Missouri|MO\n"
            + "CITY|39.10,-94.58|Kansas City\n"
            + "COUNTRY|51.1,10.4|Germany|DE|street first\n"
            + "CITY|52.52,13.40|Berlin\n"
            + "STREET|52.5200,13.4050|Unter den Linden\n"
            + "ADDRESS|52.5201,13.4051|5|Unter den Linden\n";

    /** Starts the app on the map data, with the device's last fix in Olathe, and opens the screen. */
    static <T extends Activity> T start(Class<T> screen, String action) {
        // The map file is written before Host.start, and the last known fix is installed
        // afterwards on the app's LocationManager through its Robolectric shadow.
        Host.putFile("MapData.txt", MAP);
        Host.start();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.8813);
        here.setLongitude(-94.8193);
        // The fix is stamped with the current time instead of being left at zero.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return open(screen, action);
    }

    /**
     * Builds an explicit intent for the class, keeping the given action even when it is null or
     * empty. It does not redo the setup in start, so a later visit sees whatever the app stored
     * earlier, such as a saved order or the recent finds.
     */
    static <T extends Activity> T open(Class<T> screen, String action) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(Host.app(), screen));
        return Host.launch(intent);
    }

    /** The intent of the screen the app started last, which must be the given one. */
    static Intent started(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // activity that was started. A check fails if none was started or if the class differs.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Gives the finished screen's result to the screen that started it, as Android does. */
    static void returnResult(Activity caller, Activity finished) {
        // The caller's shadow uses the finished screen's own intent to tell which request the
        // result answers. Host.idle then runs the work the caller posts while it handles the
        // result.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        Host.idle();
    }

    /**
     * Returns null when the screen has no view with android.R.id.list; rows and click then fail
     * with a NullPointerException.
     */
    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The texts of each row of the screen's list (but its distance and bearing), joined by "|". */
    static List<String> rows(Activity activity) {
        // Each row is rendered anew with getView(i, null, list), so rows that are scrolled out of
        // sight are read as well. A city row gives, for example, "Olathe|Olathe, KS".
        ListView list = list(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            texts(list.getAdapter().getView(i, null, list), texts);
            rows.add(join(texts));
        }
        return rows;
    }

    private static String join(List<String> texts) {
        // The bar goes only between texts, so a single text is returned unchanged and an empty
        // list gives "".
        StringBuilder joined = new StringBuilder();
        for (String text : texts) {
            joined.append(joined.length() > 0 ? "|" : "").append(text);
        }
        return joined.toString();
    }

    private static void texts(View view, List<String> texts) {
        // A hidden view drops its whole subtree, and a DistanceBearingView is skipped, so the row
        // strings do not change when the reference point moves.
        if (view.getVisibility() != View.VISIBLE || view instanceof DistanceBearingView) {
            return;
        }
        // The walk is depth-first with the parent ahead of its children, and children are visited
        // in index order. Empty texts are left out, so no empty field ever appears between bars.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the first row of the screen's list that starts with the text. */
    static void click(Activity activity, String text) {
        // The search is by prefix, so "Olathe|" picks the city row and not "Olathe Diner|Olathe,
        // KS". The click passes a freshly built view and uses the position as the id. When no row
        // matches, the AssertionError lists every row.
        ListView list = list(activity);
        List<String> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("No row " + text + " in " + rows);
    }

    /** Types the text into the search field of the action bar; submit presses the search key. */
    static void type(Activity activity, String text, boolean submit) {
        // The search field is looked up in the whole decor view, which includes the action bar.
        // With submit true, setQuery also submits the query; with false it only changes the text.
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        assertNotNull("no search field", search);
        search.setQuery(text, submit);
        Host.idle();
    }

    /** The first view of the type shown in the tree. */
    static <T extends View> T find(View view, Class<T> type) {
        // An invisible view prunes its subtree. Otherwise the search is pre-order depth-first,
        // returns the first match and gives null when nothing matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Dispatches a single event at the centre of target, in coordinates relative to view. For
     * example, a target at window position (0,160) with size 480×80, inside a list at (0,100),
     * gives the point (240,100).
     */
    private static void touch(View view, int action, View target) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        view.getLocationInWindow(origin);
        long now = SystemClock.uptimeMillis();
        // The event is created with metaState 0, and it is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] - origin[0] + target.getWidth() / 2,
                at[1] - origin[1] + target.getHeight() / 2, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void whereToListsWhatTheMapHoldsAndKeepsADraggedOrder() {
        WhereToActivity whereTo = start(WhereToActivity.class, Intent.ACTION_MAIN);
        // The expected order of the menu on a fresh start with this map, from the fixed entries
        // through the point categories found near the fix.
        assertEquals(Arrays.asList("Recent Finds", "Waypoints", "Photos", "Tracks", "Routes", "Geocaches",
                "Adventures", "Coordinates", "All Points of Interest", "Addresses", "Intersections", "Cities",
                "Food & Drink", "Fuel"), rows(whereTo));

        // Reorder: Recent Finds is dragged by its handle onto the third row.
        shadowOf(whereTo).clickMenuItem(R.id.menu_reorder);
        Host.idle();
        ListView list = list(whereTo);
        // Only a down on the first row's drag handle and an up on the third row are sent, with no
        // move in between; Recent Finds is then expected at index 2, after the two rows that were
        // below it.
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0).findViewById(R.id.dragimage));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2));
        shadowOf(whereTo).clickMenuItem(R.id.menu_reorder_done);
        Host.idle();
        assertEquals(Arrays.asList("Waypoints", "Photos", "Recent Finds"), rows(whereTo).subList(0, 3));

        // The order is kept for the next visit.
        whereTo.finish();
        WhereToActivity again = open(WhereToActivity.class, Intent.ACTION_MAIN);
        assertEquals(Arrays.asList("Waypoints", "Photos", "Recent Finds"), rows(again).subList(0, 3));
    }

    @Test
    public void searchingNearACityMovesTheReferenceAndTheCategories() {
        WhereToActivity whereTo = start(WhereToActivity.class, Intent.ACTION_MAIN);
        // The near-city menu item starts CitySearchActivity. Its rows are expected in the order
        // Olathe, Lenexa, Kansas City, Berlin, which is also their distance from the fix. Berlin
        // shows no second text because the map gives it no state.
        shadowOf(whereTo).clickMenuItem(R.id.near_city);
        Host.idle();
        Activity cities = Host.launch(started(CitySearchActivity.class));
        assertEquals(Arrays.asList("Olathe|Olathe, KS", "Lenexa|Lenexa, KS", "Kansas City|Kansas City, MO", "Berlin"),
                rows(cities));
        click(cities, "Berlin");
        returnResult(whereTo, cities);

        // After Berlin is picked, the subtitle names it, and the list of categories is rebuilt for
        // the new reference point.
        assertEquals("Near Berlin", whereTo.getActionBar().getSubtitle());
        // Berlin has no points of interest within reach, but a city and addresses.
        assertFalse(rows(whereTo).contains("Food & Drink"));
        assertTrue(rows(whereTo).contains("Cities"));
        assertTrue(rows(whereTo).contains("Addresses"));
    }

    @Test
    public void pickingAPlaceReturnsItToTheCaller() {
        // A null action is used here, and this variant offers only entries that can yield a place.
        WhereToPointSelectActivity whereTo = start(WhereToPointSelectActivity.class, null);
        // Only what can give a place is offered, the map among them.
        assertTrue(rows(whereTo).contains("Use Map"));
        assertFalse(rows(whereTo).contains("Tracks"));
        click(whereTo, "Cities");
        Activity cities = Host.launch(started(CitySearchActivity.class));
        // Submitting "len" leaves a single match, Lenexa.
        type(cities, "len", true);
        assertEquals(Arrays.asList("Lenexa|Lenexa, KS"), rows(cities));
        click(cities, "Lenexa");
        returnResult(whereTo, cities);

        // The city result is passed straight on: the selecting screen finishes with RESULT_OK and
        // a Place that has Lenexa's latitude from the map, 38.97.
        assertTrue(whereTo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(whereTo).getResultCode());
        Place place = Place.getFromIntent(shadowOf(whereTo).getResultIntent());
        assertEquals("Lenexa", place.getName());
        assertEquals(38.97, place.getLat(), 1e-6);
    }

    /** Enters the house number in the action bar and presses Next on the keyboard. */
    static void houseNumber(Activity wizard, String number) {
        // The house-number field is looked up in the decor view because it sits outside the
        // content view. onEditorAction with IME_ACTION_NEXT stands in for the keyboard's Next key.
        TextView field = (TextView) wizard.getWindow().getDecorView().findViewById(R.id.house_number);
        field.setText(number);
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        Host.idle();
    }

    @Test
    public void anAddressIsFoundByRegionHouseNumberAndStreet() {
        WhereToActivity whereTo = start(WhereToActivity.class, Intent.ACTION_MAIN);
        click(whereTo, "Addresses");
        Activity wizard = Host.launch(started(AddressSearchWizardActivity.class));
        // The wizard first lists the countries and then the states. After a country is picked only
        // its states remain, and after a state it lists "All cities" followed by that state's
        // cities.
        assertEquals(Arrays.asList("United States", "Germany", "Kansas", "Missouri"), rows(wizard));
        click(wizard, "United States");
        assertEquals(Arrays.asList("Kansas", "Missouri"), rows(wizard));
        click(wizard, "Kansas");
        assertEquals(Arrays.asList("All cities", "Olathe, KS", "Lenexa, KS"), rows(wizard));
        click(wizard, "Olathe");
        // Here the number comes before the street. The result then holds only 100 Main St,
        // although 200 Main St is on the same street, and its latitude 38.8811 comes from that
        // address line.
        houseNumber(wizard, "100");
        type(wizard, "mai", true);
        assertEquals(Arrays.asList("Main St"), rows(wizard));
        click(wizard, "Main St");

        Activity addresses = Host.launch(started(AddressSearchActivity.class));
        assertEquals(Arrays.asList("100 Main St|Olathe, KS"), rows(addresses));
        click(addresses, "100 Main St");
        Place reviewed = Place.getFromIntent(started(LocationReviewActivity.class));
        assertEquals(38.8811, reviewed.getLat(), 1e-6);
    }

    @Test
    public void aStreetFirstCountryAsksForTheStreetBeforeTheNumber() {
        start(WhereToActivity.class, Intent.ACTION_MAIN);
        // The wizard is opened directly with an empty action. Germany has no states, so its next
        // step lists the cities.
        Activity wizard = open(AddressSearchWizardActivity.class, "");
        click(wizard, "Germany");
        assertEquals(Arrays.asList("All cities", "Berlin"), rows(wizard));
        click(wizard, "Berlin");
        // Germany is a street-first country, so the street is picked before the number is entered,
        // and the result puts the number after the street.
        type(wizard, "linden", true);
        click(wizard, "Unter den Linden");
        houseNumber(wizard, "5");
        Activity addresses = Host.launch(started(AddressSearchActivity.class));
        assertEquals(Arrays.asList("Unter den Linden 5"), rows(addresses));
    }

    @Test
    public void pointsOfInterestAreListedNearestFirstAndFoundByName() {
        WhereToActivity whereTo = start(WhereToActivity.class, Intent.ACTION_MAIN);
        click(whereTo, "Food & Drink");
        Activity categories = Host.launch(started(PoiCategoryActivity.class));
        // Tapping Food & Drink opens its subcategories, with All at the top.
        assertEquals(Arrays.asList("All", "American", "Pizza"), rows(categories));
        click(categories, "All");
        Activity pois = Host.launch(started(PoiSearchActivity.class));
        // The diner, at 38.8830, is nearer to the fix than Pizza Place at 38.8900, so it comes
        // first. Quick Fuel is not in this category and does not appear.
        assertEquals(Arrays.asList("Olathe Diner|Olathe, KS", "Pizza Place|Olathe, KS"), rows(pois));
        type(pois, "piz", true);
        assertEquals(Arrays.asList("Pizza Place|Olathe, KS"), rows(pois));
        click(pois, "Pizza Place");
        assertEquals("Pizza Place", Place.getFromIntent(started(LocationReviewActivity.class)).getName());
    }

    @Test
    public void aPickedPointOfInterestIsConfirmedOnTheMapAndReturned() {
        WhereToPointSelectActivity whereTo = start(WhereToPointSelectActivity.class, null);
        // Fuel has no subcategories: its points are listed at once.
        click(whereTo, "Fuel");
        Activity pois = Host.launch(started(PoiSearchActivity.class));
        assertEquals(Arrays.asList("Quick Fuel|Olathe, KS"), rows(pois));
        click(pois, "Quick Fuel");
        // In the point-selecting flow, a tapped point of interest starts SelectFromMapActivity
        // instead of the review screen.
        Intent map = started(SelectFromMapActivity.class);
        assertEquals("Quick Fuel", Place.getFromIntent(map).getName());
        // The map returns the place it was shown.
        Intent selected = new Intent();
        // The test stands in for the map's answer by copying the place the map was given into a
        // new result.
        Place.getFromIntent(map).attachToIntent(selected);
        shadowOf(pois).receiveResult(map, Activity.RESULT_OK, selected);
        // Both results are delivered by hand: the map's result goes to the POI list, and the POI
        // list's result goes to the selecting screen.
        returnResult(whereTo, pois);
        assertEquals("Quick Fuel", Place.getFromIntent(shadowOf(whereTo).getResultIntent()).getName());
    }

    /** The suggestions the search field shows. */
    static List<String> suggestions(Activity activity) {
        // Reads the "queryterm" column of each row of the suggestion cursor. The list is empty
        // when there is no adapter or no cursor, and the loop ends when moveToPosition returns
        // false.
        List<String> labels = new ArrayList<String>();
        CursorAdapter adapter = find(activity.getWindow().getDecorView(), SearchView.class).getSuggestionsAdapter();
        Cursor cursor = adapter != null ? adapter.getCursor() : null;
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            labels.add(cursor.getString(cursor.getColumnIndexOrThrow("queryterm")));
        }
        return labels;
    }

    @Test
    public void theSearchBarSuggestsFromThreeLettersAndFindsByDistance() {
        WhereToActivity whereTo = start(WhereToActivity.class, Intent.ACTION_MAIN);
        shadowOf(whereTo).clickMenuItem(R.id.menu_searchbar);
        Host.idle();
        // Suggestions are expected only from three letters on: "pi" gives none and "piz" gives
        // Pizza Place.
        type(whereTo, "pi", false);
        assertEquals(Arrays.asList(), suggestions(whereTo));
        type(whereTo, "piz", false);
        assertEquals(Arrays.asList("Pizza Place"), suggestions(whereTo));
        type(whereTo, "main", true);
        // 100 Main St (38.8811) is nearer to the fix than 200 Main St (38.8815), so it is listed
        // first. The latitude checked after the tap is 200 Main St's.
        assertEquals(Arrays.asList("100 Main St|Olathe, KS", "200 Main St|Olathe, KS"), rows(whereTo));
        click(whereTo, "200 Main St");
        assertEquals(38.8815, Place.getFromIntent(started(LocationReviewActivity.class)).getLat(), 1e-6);

        // A search from elsewhere in the system.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "olathe");
        // An ACTION_SEARCH with the query "olathe" lists the city before the diner.
        Activity results = Host.launch(search.setComponent(new ComponentName(Host.app(), SearchBarActivity.class)));
        assertEquals(Arrays.asList("Olathe|Olathe, KS", "Olathe Diner|Olathe, KS"), rows(results));

        // Where To? asked to search for a text opens its search bar on the results.
        Intent searchBar = new Intent("com.garmin.outdoor.SEARCH_BAR").putExtra(WhereToActivity.EXTRA_SEARCHSTRING, "fuel");
        // The custom action, together with EXTRA_SEARCHSTRING set to "fuel", opens Where To?
        // straight on the search results.
        whereTo = Host.launch(searchBar.setComponent(new ComponentName(Host.app(), WhereToActivity.class)));
        assertEquals(Arrays.asList("Quick Fuel|Olathe, KS"), rows(whereTo));
    }

    @Test
    public void placesReviewedBeforeAreRecentFindsNewestFirst() {
        WhereToActivity whereTo = start(WhereToActivity.class, Intent.ACTION_MAIN);
        shadowOf(whereTo).clickMenuItem(R.id.menu_searchbar);
        Host.idle();
        // The diner is reviewed twice and the city once between those two visits. The review
        // intents are never taken from the queue here, because this test only checks what the
        // recent list records.
        type(whereTo, "olathe", true);
        click(whereTo, "Olathe Diner");
        click(whereTo, "Olathe|");
        click(whereTo, "Olathe Diner");

        // Later, from Where To? again.
        whereTo = open(WhereToActivity.class, Intent.ACTION_MAIN);
        click(whereTo, "Recent Finds");
        Activity recents = Host.launch(started(RecentFindsActivity.class));
        // The diner is newest and appears only once despite its two reviews, so a repeated place
        // moves to the front rather than being added again.
        assertEquals(Arrays.asList("Olathe Diner|Olathe, KS", "Olathe|Olathe, KS"), rows(recents));
        type(recents, "din", true);
        assertEquals(Arrays.asList("Olathe Diner|Olathe, KS"), rows(recents));
        click(recents, "Olathe Diner");
        assertEquals("Olathe Diner", Place.getFromIntent(started(LocationReviewActivity.class)).getName());
        // Clearing the list empties it.
        shadowOf(recents).clickMenuItem(R.id.menu_clear_list);
        Host.idle();
        assertEquals(Arrays.asList(), rows(recents));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coordinatesAndPhotosBecomePlaces() throws Exception {
        WhereToPointSelectActivity whereTo = start(WhereToPointSelectActivity.class, null);
        // The coordinates screen's result is built by hand with latitude and longitude extras, and
        // the selecting screen returns them as a Place.
        click(whereTo, "Coordinates");
        Intent coordinates = started(CoordinatesActivity.class);
        Intent entered = new Intent().putExtra("latitude", 38.5).putExtra("longitude", -94.25);
        shadowOf(whereTo).receiveResult(coordinates, Activity.RESULT_OK, entered);
        Host.idle();
        Place place = Place.getFromIntent(shadowOf(whereTo).getResultIntent());
        assertEquals(38.5, place.getLat(), 1e-6);
        assertEquals(-94.25, place.getLon(), 1e-6);

        // Host.photo provides a photo named Trailhead at the given position. Tapping Photos starts
        // an ACTION_GET_CONTENT, and that photo's Uri is returned as the result data.
        Uri taken = Host.photo("Trailhead", 38.9, -94.7);
        whereTo = open(WhereToPointSelectActivity.class, null);
        click(whereTo, "Photos");
        Intent gallery = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(whereTo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(taken));
        Host.idle();
        place = Place.getFromIntent(shadowOf(whereTo).getResultIntent());
        assertEquals("Trailhead", place.getName());
        assertEquals(38.9, place.getLat(), 1e-5);
        assertEquals(-94.7, place.getLon(), 1e-5);
        // The photo's orientation is expected to be carried on the returned place.
        assertEquals(90, MediaStoreImageAttribute.getMediaStoreImageOrientation(place));
    }

    @Test
    public void anIntersectionIsFoundByRegionAndTwoStreets() {
        WhereToActivity whereTo = start(WhereToActivity.class, Intent.ACTION_MAIN);
        click(whereTo, "Intersections");
        Activity wizard = Host.launch(started(IntersectionSearchWizardActivity.class));
        // The regions of the map, nearest first.
        assertEquals(Arrays.asList("United States", "Germany"), rows(wizard));
        click(wizard, "United States");
        click(wizard, "Kansas");
        // After a state is picked, the intersection wizard lists its streets directly, with no
        // city step.
        assertEquals(Arrays.asList("Main St", "Oak Ave"), rows(wizard));
        click(wizard, "Main St");
        // The second street is chosen by search, and the intersection's latitude 38.8815 comes
        // from the map's intersection line.
        type(wizard, "oak", true);
        click(wizard, "Oak Ave");

        Activity intersections = Host.launch(started(IntersectionSearchActivity.class));
        assertEquals(Arrays.asList("Main St & Oak Ave|Olathe, KS"), rows(intersections));
        click(intersections, "Main St & Oak Ave");
        Place reviewed = Place.getFromIntent(started(LocationReviewActivity.class));
        assertEquals(38.8815, reviewed.getLat(), 1e-6);
    }

    @Test
    public void anIntersectionIsFoundAfterTheWizardIsRecreated() {
        WhereToActivity whereTo = start(WhereToActivity.class, Intent.ACTION_MAIN);
        click(whereTo, "Intersections");
        Intent intent = started(IntersectionSearchWizardActivity.class);
        // The wizard is built from the intent Where To? started, and setup() takes it through to a
        // resumed, visible state.
        ActivityController<IntersectionSearchWizardActivity> controller = Robolectric.buildActivity(
                IntersectionSearchWizardActivity.class, intent).setup();
        Host.idle();
        click(controller.get(), "United States");
        click(controller.get(), "Kansas");
        click(controller.get(), "Main St");
        // The device turns on the second street: the wizard is recreated from its saved state.
        Bundle saved = new Bundle();
        // The first instance is saved into the bundle and destroyed. A second instance is built
        // from the same intent and the same bundle and taken through every step of the lifecycle,
        // so the first street must survive in the saved state.
        controller.pause().stop().saveInstanceState(saved).destroy();
        Activity wizard = Robolectric.buildActivity(IntersectionSearchWizardActivity.class, intent).create(saved)
                .start().restoreInstanceState(saved).postCreate(saved).resume().visible().get();
        Host.idle();
        type(wizard, "oak", true);
        click(wizard, "Oak Ave");

        Activity intersections = Host.launch(started(IntersectionSearchActivity.class));
        assertEquals(Arrays.asList("Main St & Oak Ave|Olathe, KS"), rows(intersections));
    }

    @Test
    public void citiesAreFoundByNameAndPickedInRegions() {
        WhereToActivity whereTo = start(WhereToActivity.class, Intent.ACTION_MAIN);
        click(whereTo, "Cities");
        Activity cities = Host.launch(started(CitySearchActivity.class));
        // Submitting "kansas" in the city search matches only Kansas City and not the state of
        // Kansas.
        type(cities, "kansas", true);
        assertEquals(Arrays.asList("Kansas City|Kansas City, MO"), rows(cities));
        // A name the map lacks.
        type(cities, "Topeka", true);
        assertEquals(Arrays.asList(), rows(cities));
        // With no matches, the list's empty view reads "No results".
        assertEquals("No results", ((TextView) cities.findViewById(android.R.id.empty)).getText().toString());

        // The region picker: a country, its states, then a state's cities.
        Activity regions = open(RegionSearchActivity.class, Intent.ACTION_PICK);
        click(regions, "United States");
        click(regions, "Missouri");
        // After a state is picked, the region picker lists "All cities" and then the state's
        // cities. Picking one finishes the screen with a CityStateCountryStrings under the
        // "region" extra.
        assertEquals(Arrays.asList("All cities", "Kansas City, MO"), rows(regions));
        click(regions, "Kansas City");
        CityStateCountryStrings region = shadowOf(regions).getResultIntent().getParcelableExtra("region");
        assertEquals("Kansas City, MO", region.getName());

        // The city, state and country picker.
        Activity strings = open(CityStateCountryStringsSearchActivity.class, Intent.ACTION_PICK);
        // The query is not submitted, yet rows are expected, so this picker filters as the text
        // changes. It lists the state "Kansas, US" ahead of the city.
        type(strings, "kan", false);
        assertEquals(Arrays.asList("Kansas, US", "Kansas City, MO"), rows(strings));
        click(strings, "Kansas, US");
        region = shadowOf(strings).getResultIntent().getParcelableExtra("region");
        assertEquals("KS", region.getAbbv());
    }
}
