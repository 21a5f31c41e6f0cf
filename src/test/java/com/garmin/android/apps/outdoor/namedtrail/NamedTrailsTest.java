/*
 * Follows one trail from Where To? to guidance with AdventuresTest's helpers: start, open, click
 * and rows drive the screens. started returns the intent of the next activity started, given its
 * expected class, and Host.launch opens it. The search screen lists both trails and narrows the
 * list as a query is typed. The chosen trail's review screen shows an alert and frames the trail's
 * box. Its action passes the trail to NavigationLaunchActivity, which records the trail id with
 * the engine and navigates to the trail.
 */
package com.garmin.android.apps.outdoor.namedtrail;

import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.click;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.open;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.rows;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.start;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.location.Location;
import android.widget.SearchView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.whereto.WhereToActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.NamedTrailAttribute;
import com.garmin.android.gal.widget.MapView;

import garminos.Engine;

/**
 * Named trails from Where To?: found by name, reviewed on the map, navigated; on the map data of AdventuresTest.
 */
@RunWith(RobolectricTestRunner.class)
public class NamedTrailsTest {

    @Test
    public void aTrailIsFoundReviewedOnItsBoxAndNavigated() throws Exception {
        start();
        WhereToActivity whereTo = open(WhereToActivity.class, Intent.ACTION_MAIN);
        click(whereTo, "Named Trails");
        Activity search = Host.launch(started(NamedTrailSearchActivity.class));
        // Unfiltered, the list holds both trails, Mill Creek before Indian Creek.
        assertEquals(Arrays.asList("Mill Creek Trail", "Indian Creek Trail"), rows(search));
        SearchView field = (SearchView) search.findViewById(R.id.menu_search);
        // setQuery with submit true, followed by idling, filters on a lower-case part of the name.
        field.setQuery("indian", true);
        Host.idle();
        assertEquals(Arrays.asList("Indian Creek Trail"), rows(search));
        // The list is narrowed back to Mill Creek before its row is clicked.
        field.setQuery("mill", true);
        Host.idle();

        click(search, "Mill Creek Trail");
        NamedTrailReviewActivity review = Host.launch(started(NamedTrailReviewActivity.class));
        assertTrue(review.getFragmentManager().findFragmentByTag("named_trail_alert") instanceof DialogFragment);
        // The map is centred on the trail's box, which it shows whole.
        MapView map = review.getMapView();
        int[] centre = map.getCurrentPosition();
        assertEquals(38.91, SemicircleMath.semicircleToDecmal(centre[0]), 1e-4);
        assertEquals(-94.82, SemicircleMath.semicircleToDecmal(centre[1]), 1e-4);
        float[] box = new float[2];
        // The box runs from 38.90 to 38.92 along one longitude, about 2.2 km. The map's height in
        // metres must cover it but stay under three times that, so the trail is neither cut off
        // nor shown far out.
        Location.distanceBetween(38.90, -94.82, 38.92, -94.82, box);
        assertTrue(map.getMapMetersPerPixel() * map.getHeight() >= box[0]);
        assertTrue(map.getMapMetersPerPixel() * map.getHeight() < 3 * box[0]);

        review.findViewById(R.id.action).performClick();
        Host.idle();
        Intent go = started(NavigationLaunchActivity.class);
        Place destination = Place.getFromIntent(go);
        // The destination carries trail id 1 and the latitude of the middle of the box.
        assertEquals(1, NamedTrailAttribute.getTrailId(destination));
        assertEquals(38.91, destination.getLat(), 1e-4);
        // Launching the navigation intent sets the engine's NamedTrailIdSetting to the trail id
        // and starts the navigation map.
        Host.launch(go);
        assertEquals("1", Engine.get().setting("NamedTrailIdSetting"));
        started(NavigationMapActivity.class);
        assertEquals("Mill Creek Trail", NavigationManager.getDestinationPoint().getName());
    }
}
