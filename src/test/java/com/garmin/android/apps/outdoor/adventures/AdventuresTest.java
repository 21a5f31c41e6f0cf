/*
 * Tests the adventure screens on map data and GPX content written before the app starts. start
 * writes MAP and the lake adventure's file, starts the app and reports a position. open launches a
 * screen by explicit component, and started checks the next activity the app started. rows, texts
 * and click read and tap list rows through the adapter's views. pick combines open and click to
 * get the SearchResult that a picking list returns.
 */
package com.garmin.android.apps.outdoor.adventures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.geocaching.GeocacheListActivity;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.tracks.TrackManagerActivity;
import com.garmin.android.apps.outdoor.views.widget.DistanceBearingView;
import com.garmin.android.apps.outdoor.waypoints.WaypointManagerActivity;
import com.garmin.android.apps.outdoor.whereto.WhereToActivity;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.jni.UserDataManager;
import com.garmin.android.gal.objs.AdventureInfoAttribute;
import com.garmin.android.gal.objs.SearchResult;

/**
 * Adventures from Where To?, on a map-data file and the GPX file of one adventure, from a fix in Olathe. The map data also holds the named trails and custom POI databases of the other tests of this area.
 */
@RunWith(RobolectricTestRunner.class)
public class AdventuresTest {

    /**
     * Pipe-separated records, one per line, with the kind first and a position second. Only
     * lake.gpx is written by start, so Prairie Ride lists 0ft and 0 min, while Lake Loop's Hiking,
     * 2 and 4 come back as its activity, difficulty and rating.
     */
    public static final String MAP = ""
            + "COUNTRY|39.8,-98.6|United States|US\n"
            + "CITY|38.88,-94.82|Olathe\n"
            + "ADVENTURE|38.8850,-94.8150|Lake Loop|lake|lake.gpx|Hiking|2|4|Around the lake\n"
            + "ADVENTURE|38.9500,-94.7000|Prairie Ride|prairie|prairie.gpx|Bicycling|4|3|Across the prairie\n"
            + "TRAIL|38.9000,-94.8300|Mill Creek Trail|38.9100,-94.8100|38.9200,-94.8200\n"
            + "TRAIL|38.8000,-94.9000|Indian Creek Trail|38.8100,-94.9100\n"
            + "GPI|38.90,-94.70|Parks\n"
            + "GPICATEGORY|38.90,-94.70|Playgrounds\n"
            + "GPIPOINT|38.8830,-94.8170|Swing Park|Swings and slides|Pictures/swing.jpg\n"
            + "GPIPOINT|38.8900,-94.8100|Slide Hill|Long slides|\n"
            + "GPIROUTE|38.8830,-94.8170|Playground Tour|Both playgrounds|38.8900,-94.8100\n"
            + "GPICATEGORY|38.90,-94.70|Picnic Areas\n"
            + "GPIPOINT|38.8950,-94.8000|Lakeside Picnic|Tables by the lake|\n"
            + "GPI|39.00,-94.60|Fishing Spots\n"
            + "GPIPOINT|38.8820,-94.8195|Old Dock|Deep water|\n";

    /** The adventure's file: a waypoint, a geocache and its main track, 2 km and 1.5 h long, 40 m up, 20 m down. */
    static final String GPX = "<?xml version=\"1.0\"?>\n"
            + "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
            + "<wpt lat=\"38.886\" lon=\"-94.816\"><name>Boat Ramp</name></wpt>\n"
            + "<wpt lat=\"38.887\" lon=\"-94.817\"><name>GC1234</name><type>Geocache|Traditional Cache</type></wpt>\n"
            + "<trk><name>Lake Loop</name><trkseg>\n"
            + "<trkpt lat=\"38.8850\" lon=\"-94.8150\"><ele>300</ele><time>2013-05-01T10:00:00Z</time></trkpt>\n"
            + "<trkpt lat=\"38.8950\" lon=\"-94.8150\"><ele>340</ele><time>2013-05-01T10:30:00Z</time></trkpt>\n"
            + "<trkpt lat=\"38.8950\" lon=\"-94.8050\"><ele>320</ele><time>2013-05-01T11:30:00Z</time></trkpt>\n"
            + "</trkseg></trk>\n"
            + "</gpx>\n";

    /** Starts the app on the map data and the adventure's file, with a fix in Olathe. */
    public static void start() {
        // Files go in before Host.start, and the position is given once the app is started.
        Host.putFile("MapData.txt", MAP);
        Host.putFile("GPX/lake.gpx", GPX);
        Host.start();
        Host.fix(38.8813, -94.8193, 300, 0, System.currentTimeMillis());
    }

    public static <T extends Activity> T open(Class<T> screen, String action) {
        // The component is set explicitly, so the action only tells the screen how it was opened,
        // such as ACTION_PICK for picking or ACTION_VIEW for showing details.
        return Host.launch(new Intent(action).setComponent(new ComponentName(Host.app(), screen)));
    }

    /** The intent of the screen the app started last, which must be the given one. */
    public static Intent started(Class<? extends Activity> screen) {
        // getNextStartedActivity consumes the intent, so each call checks the next start in order,
        // and a second call for the same start fails.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts shown in each row of the screen's list (but its distance and bearing), joined by "|". */
    public static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        // Each row is built by asking the adapter for a fresh view at its position rather than
        // read from the laid-out ListView, so rows that would be off screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The texts shown in the view, joined by "|". */
    public static String texts(View view) {
        // Hidden views and distance-bearing widgets give no text, so the rows compare without
        // values that depend on the current position.
        if (view.getVisibility() != View.VISIBLE || view instanceof DistanceBearingView) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText());
        }
        // The loop condition also stops at once for a view that is not a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            // A separator goes in only when both sides have text, so empty children add nothing:
            // texts A, empty and B give A|B.
            texts.append(texts.length() > 0 && child.length() > 0 ? "|" : "").append(child);
        }
        return texts.toString();
    }

    /** Taps the first row of the screen's list that starts with the text. */
    public static void click(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            // Matching is by prefix on the joined text, so Lake Loop matches the row Lake
            // Loop|1.23mi|1 hr 30 min; the row's position is passed as both position and id.
            if (rows.get(i).startsWith(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Host.idle();
                return;
            }
        }
        // When no row matches, the test fails with all the rows listed.
        throw new AssertionError("No row " + text + " in " + rows);
    }

    /** Picks the adventure from the list that Where To? opens for picking. */
    static SearchResult pick(String name) {
        // ACTION_PICK makes the list return the chosen adventure as its result and finish, instead
        // of opening its details.
        Activity list = open(AdventureListActivity.class, Intent.ACTION_PICK);
        click(list, name);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        return SearchResult.getFromIntent(shadowOf(list).getResultIntent());
    }

    @Test
    public void adventuresAreListedFoundByNameAndPicked() {
        start();
        WhereToActivity whereTo = open(WhereToActivity.class, Intent.ACTION_MAIN);
        click(whereTo, "Adventures");
        Activity list = Host.launch(started(AdventureListActivity.class));
        // Lake Loop's 1 hr 30 min is the span from the first to the last track point; Prairie Ride
        // has no file, so it shows zero distance and time.
        assertEquals(Arrays.asList("Lake Loop|1.23mi|1 hr 30 min", "Prairie Ride|0ft| 0 min"), rows(list));
        SearchView field = (SearchView) list.findViewById(R.id.menu_search);
        // Submitting the query filters by name regardless of case: prairie finds Prairie Ride.
        field.setQuery("prairie", true);
        Host.idle();
        assertEquals(Arrays.asList("Prairie Ride|0ft| 0 min"), rows(list));
        // In the list opened for viewing, a tap opens the details screen with the adventure
        // attached to the intent.
        click(list, "Prairie Ride");
        assertEquals("Prairie Ride", SearchResult.getFromIntent(started(AdventureDetailsActivity.class)).getName());

        SearchResult lake = pick("Lake Loop");
        assertEquals(AdventureInfoAttribute.AdventureActivityType.Hiking.ordinal(), AdventureInfoAttribute.getActivity(lake));
        assertEquals(2, AdventureInfoAttribute.getDifficulty(lake));
        assertEquals(4, AdventureInfoAttribute.getRating(lake));
        // 5400 s is the 1.5 h between the first and the last track point.
        assertEquals(5400, AdventureInfoAttribute.getDuration(lake));
        assertFalse(AdventureInfoAttribute.isCompleted(lake));
    }

    @Test
    public void detailsShowTheAdventureOpenItsContentAndStartIt() throws Exception {
        FileOutputStream photo = new FileOutputStream(Host.putFile("JPEG/lake/shore.jpg", ""));
        // A real 4 by 3 JPEG is compressed into the file; the text file beside it is not an image,
        // so the photo grid ends up with one child.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        Host.putFile("JPEG/lake/notes.txt", "not a photo");
        start();
        Activity list = open(AdventureListActivity.class, Intent.ACTION_VIEW);
        click(list, "Lake Loop");
        Intent show = started(AdventureDetailsActivity.class);
        Activity details = Host.launch(show);
        // The details open on the pager's second page, index 1.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());
        // Ascent and descent come from the track's elevations 300, 340 and 320: up 40 m, about
        // 131.2 ft, and down 20 m, about 65.6 ft, shown rounded as 131ft and 66ft.
        assertEquals("Lake Loop|1.23mi|1 hr 30 min|Total Ascent: 131ft|Total Descent: 66ft|DESCRIPTION|Around the lake|CONTENT"
                + "|Tracks|1|Waypoints|1|Geocaches|1", texts((View) details.findViewById(R.id.name).getParent().getParent()
                .getParent()));
        assertEquals(4, ((RatingBar) details.findViewById(R.id.rating)).getRating(), 0);
        // The photos page shows the adventure's photo.
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.adventure_photos_grid_layout)).getChildCount());

        // Each content row opens its list on the adventure's file.
        int file = UserDataManager.getLastImportedFlogIdx();
        // Each content row starts its list with flog_idx set to the last imported file's index;
        // the default of -1 makes a missing extra fail.
        details.findViewById(R.id.tracks_layout).performClick();
        assertEquals(file, started(TrackManagerActivity.class).getIntExtra("flog_idx", -1));
        details.findViewById(R.id.waypoints_layout).performClick();
        assertEquals(file, started(WaypointManagerActivity.class).getIntExtra("flog_idx", -1));
        details.findViewById(R.id.geocaches_layout).performClick();
        assertEquals(file, started(GeocacheListActivity.class).getIntExtra("flog_idx", -1));

        // Start navigates the main track, on the map; back at the adventure, it can be ended and rated.
        details.findViewById(R.id.start_stop_button).performClick();
        // Start navigates toward the last track point, at longitude -94.805, and opens the
        // navigation map.
        Host.idle();
        started(NavigationMapActivity.class);
        assertTrue(NavigationManager.isNavigating());
        assertEquals(-94.805, NavigationManager.getDestinationPoint().getPosn().toLocation().getLongitude(), 1e-6);
        // Relaunching the same details intent shows the adventure as started, so the same button
        // now ends it and opens the rating screen.
        details = Host.launch(show);
        details.findViewById(R.id.start_stop_button).performClick();
        assertEquals("Lake Loop", SearchResult.getFromIntent(started(AdventureRateActivity.class)).getName());
    }

    @Test
    public void rateSavesTheLogStopsNavigatingAndEndsTheAdventure() throws Exception {
        start();
        SearchResult lake = pick("Lake Loop");
        Intent go = new Intent(Host.app(), NavigationLaunchActivity.class);
        lake.attachToIntent(go);
        // Navigation is started through the launch screen with the picked adventure, so the rate
        // screen has something to stop.
        Host.launch(go);
        assertTrue(NavigationManager.isNavigating());
        // Any value other than -1 works here; it lets the test see ending the adventure reset the
        // active index.
        AdventureDetailsFragment.activeAdventureGdbIdx = 7;

        Intent end = new Intent(Host.app(), AdventureRateActivity.class);
        lake.attachToIntent(end);
        Activity rate = Host.launch(end);
        ((RatingBar) rate.findViewById(R.id.rating)).setRating(2);
        ((EditText) rate.findViewById(R.id.comment)).setText("Muddy");
        // Ending saves the rating and comment, stops navigation and finishes the screen, all
        // checked after Host.idle.
        rate.findViewById(R.id.btn_end_adventure).performClick();
        Host.idle();
        assertTrue(rate.isFinishing());
        assertFalse(NavigationManager.isNavigating());
        assertEquals(-1, AdventureDetailsFragment.activeAdventureGdbIdx);

        // Picking again reads the adventure anew, now completed and with the rating of 2 given
        // above.
        lake = pick("Lake Loop");
        assertTrue(AdventureInfoAttribute.isCompleted(lake));
        assertEquals(2, AdventureInfoAttribute.getRating(lake));
    }
}
