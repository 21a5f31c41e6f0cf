/*
 * Walks the custom point screens from Where To? down to a point's details and a route's
 * navigation, with helpers from AdventuresTest. Each step taps a row on a live screen, takes the
 * activity that tap started and launches it with Host.launch, so the next step runs on that
 * screen. Navigation results are read from NavigationManager: the destination after the
 * to-the-start option, the route's via points after the along-the-route option.
 */
package com.garmin.android.apps.outdoor.custompois;

import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.click;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.open;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.rows;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.start;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.started;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.texts;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.review.LocationDetailsActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewActivity;
import com.garmin.android.apps.outdoor.whereto.WhereToActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.DescriptionAttribute;
import com.garmin.android.gal.objs.MapPoint;
import com.garmin.android.gal.objs.ResultIterator;

/**
 * Custom POI databases from Where To?'s Extras: databases, categories, points, routes; on the map data of
 * AdventuresTest, from Olathe.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomPoisTest {

    @Test
    public void databasesCategoriesAndPointsAreListedAndAPointReviewed() throws Exception {
        // A 4 by 3 bitmap is written into the picture file; the width checked at the end of the
        // test comes from it.
        File file = Host.putFile("Pictures/swing.jpg", "");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        start();
        WhereToActivity whereTo = open(WhereToActivity.class, Intent.ACTION_MAIN);
        click(whereTo, "Extras");
        Activity databases = Host.launch(started(GpiDatabaseActivity.class));
        assertEquals("Extras", databases.getTitle().toString());
        // The database list leads with an All Extras row before the databases themselves.
        assertEquals(Arrays.asList("All Extras", "Parks", "Fishing Spots"), rows(databases));
        click(databases, "Parks");
        Activity categories = Host.launch(started(GpiDatabaseActivity.class));
        // Inside a database, All Categories comes before its categories.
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
        Activity review = Host.launch(started(LocationReviewActivity.class));
        ListView bubble = (ListView) review.findViewById(R.id.scan_bubble);
        // Tapping the bubble's first row opens the point's details.
        bubble.performItemClick(bubble.getChildAt(0), 0, 0);
        Activity details = Host.launch(started(LocationDetailsActivity.class));
        // The description is read from the place carried on the details screen's intent.
        assertEquals("Swings and slides", DescriptionAttribute.getDescription(Place.getFromIntent(details.getIntent())));
        // The point's picture.
        ImageView picture = (ImageView) details.findViewById(R.id.image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(4, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aRouteOfACategoryIsShownAndNavigated() throws Exception {
        start();
        Activity databases = open(GpiDatabaseActivity.class, Intent.ACTION_MAIN);
        click(databases, "Parks");
        Activity parks = Host.launch(started(GpiDatabaseActivity.class));
        click(parks, "Playgrounds");
        Activity routes = Host.launch(started(GpiRouteActivity.class));
        // This category has a route, so it opens a route list instead of points, with All Points
        // after the routes.
        assertEquals(Arrays.asList("Playground Tour", "All Points"), rows(routes));
        click(routes, "All Points");
        // All Points lists only this category's points, not those of Picnic Areas.
        assertEquals(Arrays.asList("Swing Park", "Slide Hill"), rows(Host.launch(started(GpiPointActivity.class))));

        click(routes, "Playground Tour");
        Activity route = Host.launch(started(GpiRouteDetailActivity.class));
        // The route screen's texts, as the texts helper joins them with '|'.
        assertEquals("Playground Tour|Both playgrounds|Go", texts(route.findViewById(R.id.main_layout)));
        route.findViewById(R.id.go).performClick();
        Host.idle();
        // Go starts the navigation launch screen, which asks how to follow the route.
        Activity launch = Host.launch(started(NavigationLaunchActivity.class));
        // Asked how to follow the route: to its start, then along it.
        option(launch, R.id.to_beginning_button);
        started(NavigationMapActivity.class);
        // The destination carries the route's name and lies at latitude 38.883.
        MapPoint destination = NavigationManager.getDestinationPoint();
        assertEquals("Playground Tour", destination.getName());
        assertEquals(38.883, destination.getPosn().toLocation().getLatitude(), 1e-6);

        // The route screen is still live, so Go is pressed again to try the other option.
        route.findViewById(R.id.go).performClick();
        Host.idle();
        option(Host.launch(started(NavigationLaunchActivity.class)), R.id.along_route_button);
        started(NavigationMapActivity.class);
        List<Double> vias = new ArrayList<Double>();
        ResultIterator points = NavigationManager.getActiveRouteVias();
        // next() returns null after the last via, ending the loop.
        for (Object via; (via = points.next()) != null;) {
            vias.add(((MapPoint) via).getPosn().toLocation().getLongitude());
        }
        assertEquals(-94.817, vias.get(0), 1e-6);
        assertEquals(-94.81, vias.get(1), 1e-6);
        // Exactly two vias, in route order: longitude -94.817, then -94.81.
        assertEquals(2, vias.size());
    }

    private static void option(Activity launch, int button) {
        // The option dialog is taken as the launch screen's first fragment; the cast fails if
        // another kind comes first.
        DialogFragment option = (DialogFragment) launch.getFragmentManager().getFragments().get(0);
        option.getDialog().findViewById(button).performClick();
        // Idling after the click lets it finish before the caller checks which activity started.
        Host.idle();
    }
}
