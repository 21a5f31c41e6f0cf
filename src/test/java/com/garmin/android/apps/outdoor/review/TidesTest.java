/*
 * Robolectric tests that walk from Where To? to a tide or current station's details and read its
 * event tables for picked days. A chart file with two stations is written, the app is started with
 * a fix between them, and the station is opened through the search list, the review screen's
 * bubble and the details screen, with helpers shared with the adventures tests doing the clicks.
 * The default time zone is forced to UTC around each test so printed times match the expected
 * strings.
 */
package com.garmin.android.apps.outdoor.review;

import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.click;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.open;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.rows;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.started;
import static com.garmin.android.apps.outdoor.adventures.AdventuresTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.poi.PoiSearchActivity;
import com.garmin.android.apps.outdoor.whereto.WhereToActivity;

/**
 * Tide and current stations of a marine chart, found from Where To? and shown on their details, in UTC. Their phases
 * put a high water at 3:00 and a maximum flood at 6:00 UTC on June 1, 2024.
 */
@RunWith(RobolectricTestRunner.class)
public class TidesTest {

    /**
     * Golden Gate is listed under Tides and Point Bonita under Currents, and the CHART line
     * carries the notes HTML the second test expects.
     */
    static final String MAP = ""
            + "COUNTRY|37.0,-120.0|United States|US\n"
            + "CHART|37.7,-122.6|37.9,-122.3|San Francisco Bay|<p>Soundings in metres.</p>\n"
            + "POI|37.81,-122.47|Golden Gate|29|0|1.0|0.8|64.6557126\n"
            + "POI|37.80,-122.50|Point Bonita|29|4|60|240|1.5|151.608025\n";

    /**
     * The default zone in force before the test, put back afterwards so later tests in the same
     * JVM do not run in UTC.
     */
    private TimeZone mZone;

    @Before
    public void inUtc() {
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    /** Starts the app on the chart, with a fix by the bay, and opens the details of a station of the category. */
    private static Activity station(String category, String name) {
        Host.putFile("MapData.txt", MAP);
        Host.start();
        // The fix lies between the two stations.
        Host.fix(37.805, -122.48, 0, 0, System.currentTimeMillis());
        click(open(WhereToActivity.class, Intent.ACTION_MAIN), category);
        Activity stations = Host.launch(started(PoiSearchActivity.class));
        // Only the one station of the chosen category is listed.
        assertEquals(1, rows(stations).size());
        click(stations, name);
        Activity review = Host.launch(started(LocationReviewActivity.class));
        ListView bubble = (ListView) review.findViewById(R.id.scan_bubble);
        // Tapping the first entry of the review screen's bubble opens the details activity
        // returned below.
        bubble.performItemClick(bubble.getChildAt(0), 0, 0);
        return Host.launch(started(LocationDetailsActivity.class));
    }

    /** Picks the day with Change Date; the card's rows then. */
    private static List<String> day(Activity details, int year, int month, int day) {
        // Precondition: the details activity offers the Change Date item.
        shadowOf(details).clickMenuItem(R.id.menu_change_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 is June.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Each child of the tide table is one event row, read as the texts of its views.
        ViewGroup table = (ViewGroup) details.findViewById(R.id.tide_table);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            rows.add(texts(table.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void aTideStationShowsTheHighsAndLowsOfTheDayPicked() {
        Activity details = station("Tides", "Golden Gate");
        // Today's card, then the picked days'.
        assertEquals(View.VISIBLE, details.findViewById(R.id.tide_details_card).getVisibility());
        // Highs come 12 h 25 min apart (3:00 AM, 3:25 PM) with each low 6 h 12 min after a high; a
        // day later every event is 50 min later.
        assertEquals(Arrays.asList("High tide|3:00 AM|5.9 ft", "Low tide|9:12 AM|0.7 ft", "High tide|3:25 PM|5.9 ft",
                "Low tide|9:37 PM|0.7 ft"), day(details, 2024, 5, 1));
        assertEquals("June 1, 2024", texts(details.findViewById(R.id.tide_details_heading_text)));
        assertEquals(Arrays.asList("High tide|3:50 AM|5.9 ft", "Low tide|10:03 AM|0.7 ft", "High tide|4:15 PM|5.9 ft",
                "Low tide|10:28 PM|0.7 ft"), day(details, 2024, 5, 2));
        // The day's tide chart is added as one view in the container.
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.chart_container)).getChildCount());
    }

    @Test
    public void aCurrentStationShowsItsMaximaAndSlackWaterAndTheChartItsNotes() {
        Activity details = station("Currents", "Point Bonita");
        // Slack waters fall about 3 h 6 min either side of each maximum; ebb maxima show a
        // negative speed and the opposite direction, 240° against 60°.
        assertEquals(Arrays.asList("Slack water|2:53 AM|0.0 mph", "Max flood|6:00 AM|3.4 mph|60\u00b0 T",
                "Slack water|9:06 AM|0.0 mph", "Max ebb|12:12 PM|-3.4 mph|240\u00b0 T", "Slack water|3:18 PM|0.0 mph",
                "Max flood|6:25 PM|3.4 mph|60\u00b0 T", "Slack water|9:31 PM|0.0 mph"), day(details, 2024, 5, 1));

        shadowOf(details).clickMenuItem(R.id.menu_chart_notes);
        Host.idle();
        // The notes are the CHART record's HTML as loaded into the web view.
        WebView notes = (WebView) details.findViewById(R.id.chartnotes);
        assertEquals("<p>Soundings in metres.</p>", shadowOf(notes).getLastLoadDataWithBaseURL().data);
    }
}
