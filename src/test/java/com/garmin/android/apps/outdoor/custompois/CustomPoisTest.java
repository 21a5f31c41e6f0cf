package com.garmin.android.apps.outdoor.custompois;

import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.click;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.open;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.rows;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.start;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.started;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.texts;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewActivity;
import com.garmin.android.apps.outdoor.whereto.WhereToActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.DescriptionAttribute;

/**
 * Custom POI databases from Where To?'s Extras: databases, categories, points, routes; on the map data of
 * AdventuresTest, from Olathe.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomPoisTest {

    @Test
    public void databasesCategoriesAndPointsAreListedAndAPointReviewed() {
        start();
        WhereToActivity whereTo = open(WhereToActivity.class, Intent.ACTION_MAIN);
        click(whereTo, "Extras");
        Activity databases = Host.launch(started(GpiDatabaseActivity.class));
        assertEquals("Extras", databases.getTitle().toString());
        assertEquals(Arrays.asList("All Extras", "Parks", "Fishing Spots"), rows(databases));
        click(databases, "Parks");
        Activity categories = Host.launch(started(GpiDatabaseActivity.class));
        assertEquals(Arrays.asList("All Categories", "Playgrounds", "Picnic Areas"), rows(categories));
        click(categories, "Picnic Areas");
        Activity points = Host.launch(started(GpiPointActivity.class));
        assertEquals(Arrays.asList("Lakeside Picnic"), rows(points));

        // A database without categories lists its points at once; all extras list every point, nearest first.
        click(databases, "Fishing Spots");
        assertEquals(Arrays.asList("Old Dock"), rows(Host.launch(started(GpiPointActivity.class))));
        click(databases, "All Extras");
        points = Host.launch(started(GpiPointActivity.class));
        assertEquals(Arrays.asList("Old Dock", "Swing Park", "Slide Hill", "Lakeside Picnic"), rows(points));
        click(points, "Swing Park");
        Place reviewed = Place.getFromIntent(started(LocationReviewActivity.class));
        assertEquals("Swings and slides", DescriptionAttribute.getDescription(reviewed));
    }

    @Test
    public void aRouteOfACategoryIsShownAndNavigated() {
        start();
        Activity databases = open(GpiDatabaseActivity.class, Intent.ACTION_MAIN);
        click(databases, "Parks");
        Activity parks = Host.launch(started(GpiDatabaseActivity.class));
        click(parks, "Playgrounds");
        Activity routes = Host.launch(started(GpiRouteActivity.class));
        assertEquals(Arrays.asList("Playground Tour", "All Points"), rows(routes));
        click(routes, "All Points");
        assertEquals(Arrays.asList("Swing Park", "Slide Hill"), rows(Host.launch(started(GpiPointActivity.class))));

        click(routes, "Playground Tour");
        Activity route = Host.launch(started(GpiRouteDetailActivity.class));
        assertEquals("Playground Tour|Both playgrounds|Go", texts(route.findViewById(R.id.main_layout)));
        route.findViewById(R.id.go).performClick();
        Host.idle();
        Activity launch = Host.launch(started(NavigationLaunchActivity.class));
        // Asked how to follow the route: to its start.
        DialogFragment option = (DialogFragment) launch.getFragmentManager().getFragments().get(0);
        option.getDialog().findViewById(R.id.to_beginning_button).performClick();
        Host.idle();
        started(NavigationMapActivity.class);
    }
}
