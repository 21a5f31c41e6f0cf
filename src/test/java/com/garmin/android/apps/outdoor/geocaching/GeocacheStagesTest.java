/*
 * Checks a cache's stages on its details screen: the Go dialog lists the cache and then its
 * stages, a new stage is added at the current fix, and the map page's popup list selects a stage
 * and keeps the layer choice in settings. oldMill imports the caches with an added parking stage,
 * puts a fix near them, opens the list from the launcher and taps Old Mill's row, then waits for
 * the details and their stages to load. dialog and titles read the newest alert dialog and a
 * list's row texts after idling.
 */
package com.garmin.android.apps.outdoor.geocaching;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.MapSettings;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.CommentAttribute;
import com.garmin.android.gal.objs.SearchResult;

/**
 * A cache's stages: the user waypoints named after its code (a parking stage in its GPX file, one the user adds), on
 * its Go choice and its map page. They are the waypoint area's waypoints, and the map page is the map area's map.
 */
@RunWith(RobolectricTestRunner.class)
public class GeocacheStagesTest {

    /** The caches of GeocachingTest and the parking stage of Old Mill (GC1ABC). */
    private static final String GPX = GeocachingTest.GPX.replace("</gpx>",
            "<wpt lat=\"38.8515\" lon=\"-94.8\"><name>PK1ABC</name><cmt>Parking</cmt><sym>Parking Area</sym>"
            + "<type>Waypoint|Parking Area</type></wpt>\n</gpx>");

    /** The details of Old Mill, opened from the Geocaches list, with its stages loaded. */
    private static GeocacheDetailsActivity oldMill() {
        // The GPX adds PK1ABC, a parking waypoint for GC1ABC, to the caches shared with
        // GeocachingTest.
        Host.putFile("GPX/caches.gpx", GPX);
        Host.start();
        // From 38.85 the nearest cache is River Stones and Old Mill is second, hence row 1 below.
        Host.fix(38.85, -94.8, 300, 0, System.currentTimeMillis());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(Host.app(), GeocacheListActivity.class));
        GeocacheListActivity list = Host.launch(intent);
        Host.idleFor(600);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // A null view is enough, as the click goes by position.
        rows.performItemClick(null, 1, 1);
        Host.idle();
        GeocacheDetailsActivity details = (GeocacheDetailsActivity) Host.startedActivity();
        Host.idleFor(600);
        return details;
    }

    private static AlertDialog dialog() {
        Host.idle();
        // Idling first makes a dialog that the last action opened the latest one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The titles of a list's rows, as its adapter shows them. */
    private static List<String> titles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.text);
            // Dialog rows carry R.id.text and popup rows list_item_text; the fallback reads either
            // layout.
            titles.add((title != null ? title : (TextView) row.findViewById(R.id.list_item_text)).getText().toString());
        }
        return titles;
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void goOffersTheCacheAndItsStagesAndAStageIsAddedAtTheCurrentPosition() {
        GeocacheDetailsActivity details = oldMill();
        details.findViewById(R.id.go_button).performClick();
        // The cache's name comes first, then each stage by its comment.
        assertEquals(Arrays.asList("Old Mill", "Parking"), titles(dialog().getListView()));
        shadowOf(dialog()).clickOnItem(1);
        Host.idle();
        Intent go = shadowOf(details).getNextStartedActivity();
        assertEquals(NavigationLaunchActivity.class.getName(), go.getComponent().getClassName());
        // Item 1 is the parking stage, so navigation goes to PK1ABC.
        assertEquals("PK1ABC", Place.getFromIntent(go).getName());

        shadowOf(details).getOptionsMenu().performIdentifierAction(R.id.menu_add_stage, 0);
        Host.idle();
        ((EditText) dialog().findViewById(R.id.waypoint_note_edit)).setText("Bridge");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(600);
        assertEquals(0, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());
        // The screen switches to page 0 with the new stage selected; it is index 1 in getWaypoints
        // after Parking, named RP plus the cache's code, and placed at the current fix.
        assertEquals(1, details.getSelectedWaypoint());
        SearchResult stage = details.getWaypoints().get(1);
        assertEquals("RP1ABC", stage.getName());
        assertEquals("Bridge", CommentAttribute.getComment(stage));
        assertEquals(38.85, stage.getLat(), 1e-4);

        details.findViewById(R.id.go_button).performClick();
        // The added stage now appears in Go under its note.
        assertEquals(Arrays.asList("Old Mill", "Parking", "Bridge"), titles(dialog().getListView()));
    }

    @Test
    public void theMapPageSelectsAStageFromItsListAndKeepsItsLayers() {
        GeocacheDetailsActivity details = oldMill();
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(0);
        Host.idleFor(600);
        details.findViewById(R.id.scan_list).performClick();
        Host.idle();
        ListView stages = listIn(shadowOf(Host.app()).getLatestPopupWindow().getContentView());
        // The popup lists the cache, each stage, and a last row for adding a stage.
        assertEquals(Arrays.asList("Old Mill", "Parking", Host.app().getString(R.string.add_stage)), titles(stages));
        stages.performItemClick(null, 1, 1);
        Host.idleFor(600);
        // Row 1, Parking, gives waypoint index 0, so indices run one behind the rows, whose first
        // row is the cache itself.
        assertEquals(0, details.getSelectedWaypoint());
        ListView bubble = (ListView) details.findViewById(R.id.scan_bubble);
        assertEquals(Arrays.asList("Parking"), titles(bubble));

        shadowOf(details).getOptionsMenu().performIdentifierAction(R.id.menu_map_layers, 0);
        // Item 1 of the layers dialog is switched, and the setting is updated once the positive
        // button is pressed.
        shadowOf(dialog()).clickOnItem(1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(13 | 2, MapSettings.GeocacheLayerSetting.get(details).intValue());
    }
}
