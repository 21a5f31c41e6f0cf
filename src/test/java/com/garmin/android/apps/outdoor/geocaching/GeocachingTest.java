/*
 * Exercises the Geocaches list, the filter editor and manager, a cache's details and the logging
 * screen, all on one GPX file of four caches put into the host before the app starts. startList
 * places that file, fixes the position at (38.85, -94.8) and launches the list, so every distance
 * and ordering in the tests follows from the caches' latitudes. Screens started for a result are
 * fetched from the host and driven, and their result is handed back through returnResult, which
 * also checks that they finished. Most helpers idle the looper after acting, and dialog idles
 * before it returns the newest alert dialog, so a dialog opened just before is the one seen.
 */
package com.garmin.android.apps.outdoor.geocaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt;
import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt.Kind;
import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.antplus.ChirpActivity;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;
import com.garmin.android.apps.outdoor.settings.GeocacheSettings;
import com.garmin.android.apps.outdoor.util.FilePath;
import com.garmin.android.gal.objs.GeocacheFilter;
import com.garmin.android.gal.objs.GeocacheInfoAttribute;
import com.garmin.android.gal.objs.SearchResult;

import garminos.Engine;

/** Geocaching from the Geocaches launcher entry: the cache list and its filters, a cache's details, logging a find. */
@RunWith(RobolectricTestRunner.class)
public class GeocachingTest {

    /**
     * Four caches north of (38.85, -94.8): an OpenCaching one 33 m away that takes its chirp, a secret number, phrase
     * or QR code; then 220 m, 1.1 km and 2.2 km (found already).
     */
    static final String GPX = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\""
            + " xmlns:groundspeak=\"http://www.groundspeak.com/cache/1/0/1\""
            + " xmlns:ox=\"http://www.opencaching.com/xmlschemas/opencaching/1/0\">\n"
            + cache("38.852", "GC1ABC", "Old Mill", "Geocache", "Traditional Cache", "Small", "1.5", "2",
                "<groundspeak:placed_by>Ann</groundspeak:placed_by>"
                + "<groundspeak:short_description html=\"False\">Behind the mill.</groundspeak:short_description>"
                + "<groundspeak:long_description html=\"True\">Bring a &lt;b&gt;pen&lt;/b&gt;."
                + "</groundspeak:long_description>"
                + "<groundspeak:encoded_hints>Under the stone</groundspeak:encoded_hints>\n"
                + "<groundspeak:logs>\n<groundspeak:log id=\"5\">"
                + "<groundspeak:date>2013-01-02T00:00:00Z</groundspeak:date>"
                + "<groundspeak:type>Found it</groundspeak:type>"
                + "<groundspeak:finder id=\"7\">Bob</groundspeak:finder>"
                + "<groundspeak:text encoded=\"False\">TFTC</groundspeak:text></groundspeak:log>\n</groundspeak:logs>\n"
                + "<groundspeak:travelbugs>\n<groundspeak:travelbug id=\"9\" ref=\"TB1234\">"
                + "<groundspeak:name>Blue Bear</groundspeak:name></groundspeak:travelbug>\n</groundspeak:travelbugs>",
                "")
            + cache("38.86", "GC2DEF", "Creek Bend", "Geocache", "Multi-cache", "Regular", "3", "3.5", "", "")
            + cache("38.87", "GC3GHI", "Hill Top", "Geocache Found", "Unknown Cache", "Micro", "4", "4", "", "")
            + cache("38.8503", "OX5QRST", "River Stones", "Geocache", "Traditional Cache", "Small", "2", "1.5", "",
                "<ox:opencaching><ox:ratings><ox:awesomeness>4.0</ox:awesomeness><ox:size>2.0</ox:size></ox:ratings>"
                + "<ox:secret_code>123456</ox:secret_code><ox:passphrase>Blue Heron</ox:passphrase>"
                + "<ox:qr_code>OX5QRST:482913</ox:qr_code><ox:chirp_serial>7101</ox:chirp_serial></ox:opencaching>")
            + "</gpx>\n";

    /**
     * Builds one cache waypoint at the given latitude on longitude -94.8, with the code as its
     * name and the type, container, difficulty and terrain in the cache element; fields adds
     * elements inside the cache element and extension adds elements after it.
     */
    private static String cache(String lat, String code, String name, String sym, String type, String container,
            String difficulty, String terrain, String fields, String extension) {
        return "<wpt lat=\"" + lat + "\" lon=\"-94.8\"><time>2012-05-01T00:00:00Z</time><name>" + code + "</name>"
                + "<sym>" + sym + "</sym><type>Geocache|" + type + "</type>\n"
                + "<groundspeak:cache id=\"1\" available=\"True\" archived=\"False\">"
                + "<groundspeak:name>" + name + "</groundspeak:name><groundspeak:type>" + type + "</groundspeak:type>"
                + "<groundspeak:container>" + container + "</groundspeak:container>"
                + "<groundspeak:difficulty>" + difficulty + "</groundspeak:difficulty>"
                + "<groundspeak:terrain>" + terrain + "</groundspeak:terrain>" + fields
                + "</groundspeak:cache>" + extension + "</wpt>\n";
    }

    /** The app started with the caches file, at (38.85, -94.8), and the Geocaches screen opened from the launcher. */
    private static GeocacheListActivity startList(Intent intent) {
        // The file is put in place before start, so the caches are imported on launch.
        Host.putFile("GPX/caches.gpx", GPX);
        Host.start();
        // The caches lie north by 0.0003° (River Stones, about 33 m), 0.002° (Old Mill, about 222
        // m), 0.01° (Creek Bend) and 0.02° (Hill Top), which sets the list's order.
        Host.fix(38.85, -94.8, 300, 0, System.currentTimeMillis());
        intent.setComponent(new ComponentName(Host.app(), GeocacheListActivity.class));
        GeocacheListActivity list = Host.launch(intent);
        Host.idleFor(600);
        return list;
    }

    private static GeocacheListActivity startList() {
        // The launcher intent; pick mode passes ACTION_PICK instead.
        return startList(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Each row of the list: its title and detail. */
    private static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row reads as its title and then its detail, that is, the cache name and its
            // code.
            rows.add(text(row, R.id.text) + " " + text(row, R.id.detail));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void tapRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // A row view built from the adapter stands in for the clicked view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
    }

    private static void menu(Activity activity, int id) {
        // The item runs through the options menu, so the screen's own menu handler runs.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
        Host.idle();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity caller, Activity started) {
        // The result is read only once the started screen has finished; a screen still open fails
        // here.
        assertTrue(started.isFinishing());
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        // The caller reloads in the background, so it is given 600 ms.
        Host.idleFor(600);
    }

    private static AlertDialog dialog() {
        Host.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        Host.idleFor(600);
    }

    private static Spinner filterSpinner(Activity list) {
        // The filter spinner sits in the action bar's custom view, not in the content.
        return (Spinner) list.getActionBar().getCustomView().findViewById(R.id.filter_spinner);
    }

    private static List<String> spinnerRows(Activity list) {
        Spinner spinner = filterSpinner(list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // The spinner's items are the filter names as strings.
            rows.add((String) spinner.getItemAtPosition(i));
        }
        return rows;
    }

    private static GeocacheDetailsActivity openDetails(GeocacheListActivity list, int row) {
        tapRow(list, row);
        // The details screen the tap started is taken from the host and given time to load.
        GeocacheDetailsActivity details = (GeocacheDetailsActivity) Host.startedActivity();
        Host.idleFor(600);
        return details;
    }

    @Test
    public void theListShowsTheImportedCachesNearestFirstSearchedByText() {
        GeocacheListActivity list = startList();
        // Nearest first from the fix.
        assertEquals(Arrays.asList("River Stones OX5QRST", "Old Mill GC1ABC", "Creek Bend GC2DEF", "Hill Top GC3GHI"),
                rows(list));

        SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // The lower-case query still matches Old Mill and leaves no other row.
        search.setQuery("mill", true);
        Host.idleFor(600);
        assertEquals(Arrays.asList("Old Mill GC1ABC"), rows(list));

        tapRow(list, 0);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(GeocacheDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("GC1ABC", GeocacheInfoAttribute.getGCCode(SearchResult.getFromIntent(details)));
    }

    @Test
    public void aFilterIsEditedSavedUnderANameAndManaged() throws Exception {
        GeocacheListActivity list = startList();
        menu(list, R.id.menu_filter);
        GeocacheFilterActivity editor = (GeocacheFilterActivity) Host.startedActivity();
        ((CheckBox) editor.findViewById(R.id.found)).performClick();
        // Dragging terrain's upper thumb from 5 to 3 caps terrain at 3; with found switched too,
        // Creek Bend (terrain 3.5) and Hill Top (terrain 4, found) drop, leaving River Stones and
        // Old Mill.
        drag((RangeView) editor.findViewById(R.id.terrain_layout).findViewById(R.id.range_view), 5, 3);
        assertEquals("3.0", text(editor.findViewById(R.id.terrain_layout), R.id.max));
        editor.onBackPressed();
        returnResult(list, editor);
        assertEquals(Arrays.asList("River Stones OX5QRST", "Old Mill GC1ABC"), rows(list));
        // An edited filter shows as Unsaved at the top of the spinner.
        assertEquals(Arrays.asList("Unsaved", "All", "All Found"), spinnerRows(list));

        View unsaved = filterSpinner(list).getSelectedView();
        // The save button sits on the spinner's selected view.
        unsaved.findViewById(R.id.button_save).performClick();
        ((EditText) dialog().findViewById(R.id.filter_name)).setText("Easy ones");
        press(AlertDialog.BUTTON_POSITIVE);
        // Once saved, the filter takes its name between All and All Found and stays selected, at
        // position 1.
        assertEquals(Arrays.asList("All", "Easy ones", "All Found"), spinnerRows(list));
        assertEquals(1, filterSpinner(list).getSelectedItemPosition());
        assertEquals(Arrays.asList("River Stones OX5QRST", "Old Mill GC1ABC"), rows(list));

        menu(list, R.id.menu_manage_filters);
        ManageFiltersActivity manage = (ManageFiltersActivity) Host.startedActivity();
        assertEquals(Arrays.asList("Easy ones"), listTexts(manage));
        ListView filters = (ListView) manage.findViewById(android.R.id.list);
        filters.setItemChecked(0, true);
        Host.idle();
        // The list's contextual action mode is held in AbsListView's private field
        // mChoiceActionMode; reflection reaches it so its delete item can be pressed once the row
        // is checked.
        java.lang.reflect.Field mode = android.widget.AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        ((android.view.ActionMode) mode.get(filters)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        Host.idle();
        assertEquals(Arrays.asList(), listTexts(manage));
        manage.finish();
        returnResult(list, manage);
        // Deleting the saved filter falls back to All, so all four caches show.
        assertEquals(Arrays.asList("All", "All Found"), spinnerRows(list));
        assertEquals(4, rows(list).size());
    }

    /** Drags a range's thumb from one value to another, as a finger does. */
    private static void drag(RangeView range, float from, float to) {
        // span is the width inside the padding, and values 1 to 5 map to x = paddingLeft + (value
        // − 1) / 4 × span; with a span of 400 px, 5 sits 400 px and 3 sits 200 px past the left
        // padding.
        float span = range.getWidth() - range.getPaddingLeft() - range.getPaddingRight();
        float y = range.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                range.getPaddingLeft() + (from - 1) / 4 * span, y, 0));
        // Only a down and an up are sent, with no moves between them.
        range.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP,
                range.getPaddingLeft() + (to - 1) / 4 * span, y, 0));
    }

    private static List<String> listTexts(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row of the manager's list is itself a TextView.
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aCachesDetailsShowItsDescriptionLogsAndPhotosAndGoNavigatesToIt() throws Exception {
        GeocacheListActivity list = startList();
        // The photos go under the cache's image folder; the one in its Spoilers folder counts too,
        // making two in the grid.
        writeJpeg(FilePath.GEOCACHE_IMAGES_DIR + "/C/B/GC1ABC/mill.jpg");
        writeJpeg(FilePath.GEOCACHE_IMAGES_DIR + "/C/B/GC1ABC/Spoilers/box.jpg");
        GeocacheDetailsActivity details = openDetails(list, 1);
        assertEquals("Old Mill", details.getTitle());

        View basic = details.findViewById(R.id.geocache_basic_details_layout);
        // Old Mill is 0.002° north, about 222 m, shown as 0.14 mi.
        assertEquals(Arrays.asList("Old Mill", "Traditional Cache", "GC1ABC", "Distance: 0.14 mi", "Created 5/1/12",
                "by Ann"), Arrays.asList(text(basic, R.id.name), text(basic, R.id.type), text(basic, R.id.code),
                text(basic, R.id.distance), text(basic, R.id.date), text(basic, R.id.owner)));
        CharSequence code = ((TextView) basic.findViewById(R.id.code)).getText();
        URLSpan[] link = ((Spanned) code).getSpans(0, code.length(), URLSpan.class);
        // The code is a link ending in the cache's code, drawn with the span that has no
        // underline.
        assertTrue(link[0] instanceof NoUnderlineURLSpan && link[0].getURL().endsWith("GC1ABC"));
        View ratings = details.findViewById(R.id.rating_details_layout);
        assertEquals(1.5f, ((RatingBar) ratings.findViewById(R.id.difficulty)).getRating(), 0);
        assertEquals(2f, ((RatingBar) ratings.findViewById(R.id.terrain)).getRating(), 0);
        assertEquals("Small", text(ratings, R.id.size_label));
        View full = details.findViewById(R.id.geocache_full_details_layout);
        // The short and long descriptions are joined by a newline, and the long one's HTML is
        // shown as plain text.
        assertEquals("Behind the mill.\nBring a pen.", text(full, R.id.description));
        assertEquals("Under the stone", text(full, R.id.hint));
        assertEquals("Blue Bear", text(full, R.id.inventory));

        View log = details.findViewById(R.id.log_list_layout);
        // The log's type "Found it" shows as "Found It".
        assertEquals(Arrays.asList("Bob", "Found It", "January 2, 2013", "TFTC"), Arrays.asList(text(log, R.id.finder),
                text(log, R.id.type), text(log, R.id.date), text(log, R.id.text)));

        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(3);
        Host.idleFor(600);
        ViewGroup photos = (ViewGroup) details.findViewById(R.id.geocache_photos_grid_layout);
        // Once pager page 3 is shown and the images load, each photo is an ImageView holding a
        // bitmap.
        assertEquals(2, photos.getChildCount());
        assertTrue(((ImageView) photos.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        details.findViewById(R.id.go_button).performClick();
        Host.idle();
        Intent go = shadowOf(details).getNextStartedActivity();
        assertEquals(NavigationLaunchActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("GC1ABC", GeocacheInfoAttribute.getGCCode(SearchResult.getFromIntent(go)));
    }

    @Test
    public void tappingTheCacheInTheMapsBubbleOpensItsDetails() {
        GeocacheDetailsActivity details = openDetails(startList(), 1);
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(0);
        Host.idleFor(600);
        ListView bubble = (ListView) details.findViewById(R.id.scan_bubble);
        // The bubble's first row is the cache itself, and tapping it opens its details again.
        bubble.performItemClick(bubble.getAdapter().getView(0, null, bubble), 0, 0);
        Host.idle();
        Intent shown = shadowOf(details).getNextStartedActivity();
        assertEquals(GeocacheDetailsActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("GC1ABC", GeocacheInfoAttribute.getGCCode(SearchResult.getFromIntent(shown)));
    }

    private static void writeJpeg(String path) throws Exception {
        java.io.File file = new java.io.File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A 64 × 48 bitmap encoded as JPEG at quality 90 gives the photo grid a real image to
        // decode.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Opens the logging screen of the cache in the given row, from its details. */
    private static GeocacheLoggingActivity openLogging(GeocacheDetailsActivity details) {
        // The logging screen is taken from the host after the log button starts it.
        details.findViewById(R.id.log_button).performClick();
        Host.idle();
        return (GeocacheLoggingActivity) Host.startedActivity();
    }

    /** Verifies the find by the secret number, as the user enters its six digits. */
    private static void verifyNumber(Activity logging, String digits) {
        logging.findViewById(R.id.verify_button).performClick();
        // Item 1 of the verification dialog is Secret Number.
        shadowOf(dialog()).clickOnItem(1);
        Host.idle();
        ViewGroup pickers = (ViewGroup) shadowOf(dialog()).getView();
        // The number dialog's view holds six pickers, one per digit, in order.
        for (int i = 0; i < 6; i++) {
            ((NumberPicker) pickers.getChildAt(i)).setValue(digits.charAt(i) - '0');
        }
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void aFindIsVerifiedAndLoggedAndTheNextClosestCacheOpens() {
        GeocacheListActivity list = startList();
        // Row 0 is River Stones, whose extension in the file gives its ratings and proofs.
        GeocacheDetailsActivity details = openDetails(list, 0);
        GeocacheLoggingActivity logging = openLogging(details);
        ((EditText) logging.findViewById(R.id.comment)).setText("Found it by the water");
        ((SeekBar) logging.findViewById(R.id.difficulty)).setProgress(21);
        ((SeekBar) logging.findViewById(R.id.terrain)).setProgress(11);
        ((SeekBar) logging.findViewById(R.id.size)).setProgress(16);
        ((SeekBar) logging.findViewById(R.id.awesomeness)).setProgress(41);
        // Progress 41 shows as 5.0; the pairs checked in the log below fit rating = (progress − 1)
        // / 10 + 1, so 21 gives 3, 11 gives 2 and 16 gives 2.5.
        assertEquals("5.0 (very cool)", text(logging.findViewById(android.R.id.content), R.id.awesomeness_label));

        // A wrong number shows the failure title; the right one, 123456 from the file, shows
        // success.
        verifyNumber(logging, "654321");
        assertEquals(Host.app().getString(R.string.verification_title_failure), shadowOf(dialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        verifyNumber(logging, "123456");
        assertEquals(Host.app().getString(R.string.verification_title_success), shadowOf(dialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);

        logging.getActionBar().getCustomView().findViewById(R.id.action_log).performClick();
        // The positive button of the log confirmation saves the log, and once the result is handed
        // back it leads to the next cache.
        press(AlertDialog.BUTTON_POSITIVE);
        List<Bundle> logs = Engine.get().geocacheUserLogs();
        assertEquals(1, logs.size());
        Bundle log = logs.get(0);
        assertEquals(0, log.getInt("found_type"));
        assertEquals("Found it by the water", log.getString("comment"));
        // A verified secret number is logged as type 2, with its digits as the code.
        assertEquals(2, log.getInt("verification_type"));
        assertEquals(123456, log.getInt("verification_code"));
        assertEquals(Arrays.asList(3f, 2f, 2.5f, 5f), Arrays.asList(log.getFloat("difficulty"), log.getFloat("terrain"),
                log.getFloat("size"), log.getFloat("awesomeness")));

        returnResult(details, logging);
        // The details screen finishes and starts the next closest cache, Old Mill, passing over
        // River Stones, which was just logged.
        assertTrue(details.isFinishing());
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(GeocacheDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GC1ABC", GeocacheInfoAttribute.getGCCode(SearchResult.getFromIntent(next)));
    }

    private static GeocacheFilter filterOf(GeocacheInfoAttribute.GeocacheType... types) {
        GeocacheFilter filter = new GeocacheFilter();
        // Builds a filter that lets through only the given cache types.
        filter.setTypes(new HashSet<GeocacheInfoAttribute.GeocacheType>(Arrays.asList(types)));
        return filter;
    }

    private static void select(Activity list, String filterName) {
        // Choosing by name makes the spinner's order irrelevant; the list reloads within 600 ms.
        filterSpinner(list).setSelection(spinnerRows(list).indexOf(filterName));
        Host.idleFor(600);
    }

    @Test
    public void theSpinnerOffersAllFoundAndSavedFiltersAndTheChoiceStaysForTheNextVisit() {
        // The filter is saved before the app starts, so the spinner lists it between All and All
        // Found.
        new FilterManager(Host.app()).addFilter("Multis", filterOf(GeocacheInfoAttribute.GeocacheType.Multi));
        GeocacheListActivity list = startList();
        assertEquals(Arrays.asList("All", "Multis", "All Found"), spinnerRows(list));
        select(list, "All Found");
        // All Found keeps only Hill Top, the cache marked found in the file.
        assertEquals(Arrays.asList("Hill Top GC3GHI"), rows(list));
        select(list, "Multis");
        assertEquals(Arrays.asList("Creek Bend GC2DEF"), rows(list));

        // Pausing through Instrumentation runs onPause before the screen finishes, and the new
        // screen comes back with Multis and its rows.
        new Instrumentation().callActivityOnPause(list);
        list.finish();
        GeocacheListActivity again = Host.launch(new Intent(Host.app(), GeocacheListActivity.class));
        Host.idleFor(600);
        assertEquals("Multis", filterSpinner(again).getSelectedItem());
        assertEquals(Arrays.asList("Creek Bend GC2DEF"), rows(again));
    }

    @Test
    public void pickModeReturnsTheCacheAndSearchNearReordersTheList() {
        GeocacheListActivity pick = startList(new Intent(Intent.ACTION_PICK));
        // Search near takes a place from the recents screen; a place at 38.871 makes Hill Top
        // nearest and River Stones farthest.
        menu(pick, R.id.near_recent_find);
        Intent recents = shadowOf(pick).getNextStartedActivity();
        SearchResult hill = new SearchResult();
        hill.setLat(38.871);
        hill.setLon(-94.8);
        Intent picked = new Intent();
        hill.attachToIntent(picked);
        shadowOf(pick).receiveResult(recents, Activity.RESULT_OK, picked);
        Host.idleFor(600);
        assertEquals(Arrays.asList("Hill Top GC3GHI", "Creek Bend GC2DEF", "Old Mill GC1ABC", "River Stones OX5QRST"),
                rows(pick));

        tapRow(pick, 1);
        // In pick mode a tap returns the cache as the result and finishes the screen instead of
        // opening details.
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("GC2DEF",
                GeocacheInfoAttribute.getGCCode(SearchResult.getFromIntent(shadowOf(pick).getResultIntent())));
        assertNull(shadowOf(pick).getNextStartedActivity());
    }

    @Test
    public void theOpenCachingStyleFiltersByAwesomenessWhichOtherStylesIgnore() {
        GeocacheFilter awesome = new GeocacheFilter();
        // River Stones' awesomeness is 4.0, below this minimum of 4.5.
        awesome.setAwesomenessMin(4.5f);
        new FilterManager(Host.app()).addFilter("Awesome", awesome);
        GeocacheListActivity list = startList();
        select(list, "Awesome");
        // In the default style the awesomeness minimum has no effect, and all four rows stay.
        assertEquals(4, rows(list).size());

        menu(list, R.id.menu_change_style);
        shadowOf(dialog()).clickOnItem(GeocacheSettings.DisplayStyle.OpenCaching.ordinal());
        Host.idleFor(600);
        assertEquals(GeocacheSettings.DisplayStyle.OpenCaching, GeocacheSettings.DisplayStyle.Setting.get(list));
        // With the OpenCaching style River Stones drops out, while the three caches that carry no
        // awesomeness rating stay.
        assertEquals(Arrays.asList("Old Mill GC1ABC", "Creek Bend GC2DEF", "Hill Top GC3GHI"), rows(list));
    }

    /** Edits the list's filter: the editor opens from the menu, the given type is switched and Back returns it. */
    private static void editFilter(GeocacheListActivity list, int typeId) {
        menu(list, R.id.menu_filter);
        GeocacheFilterActivity editor = (GeocacheFilterActivity) Host.startedActivity();
        // Switching a type on the unsaved filter turns that type off.
        editor.findViewById(typeId).performClick();
        editor.onBackPressed();
        returnResult(list, editor);
    }

    private static void saveAs(GeocacheListActivity list, String name) {
        filterSpinner(list).getSelectedView().findViewById(R.id.button_save).performClick();
        ((EditText) dialog().findViewById(R.id.filter_name)).setText(name);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void savingUnderATakenNameAsksToReplaceItAndNoMoreThanFiftyAreKept() {
        FilterManager filters = new FilterManager(Host.app());
        filters.addFilter("Multis", filterOf(GeocacheInfoAttribute.GeocacheType.Multi));
        GeocacheListActivity list = startList();
        // Switching Traditional off leaves Creek Bend and Hill Top; saving under the name Multis,
        // which is taken, asks whether to replace it.
        editFilter(list, R.id.traditional);
        saveAs(list, "Multis");
        assertEquals(Host.app().getString(R.string.replace_existing_filter, "Multis"),
                shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Creek Bend GC2DEF", "Hill Top GC3GHI"), rows(list));
        assertEquals("Multis", filterSpinner(list).getSelectedItem());
        // The stored Multis is now the edited filter, which leaves Traditional out.
        assertFalse(filters.getFilter("Multis").getTypes().contains(GeocacheInfoAttribute.GeocacheType.Traditional));

        // Filters 1 to MAX_NUM_FILTERS − 1 join Multis, so the stored count reaches
        // MAX_NUM_FILTERS and the next save is refused with a message.
        for (int i = 1; i < FilterManager.MAX_NUM_FILTERS; i++) {
            filters.addFilter("Filter " + i, new GeocacheFilter());
        }
        editFilter(list, R.id.size_micro);
        saveAs(list, "Puzzles");
        assertEquals(Host.app().getString(R.string.max_number_of_filters, FilterManager.MAX_NUM_FILTERS),
                shadowOf(dialog()).getMessage().toString());
        assertNull(filters.getFilter("Puzzles"));
        // The refused filter still applies to the list: with Micro also off, Hill Top drops and
        // only Creek Bend stays.
        assertEquals(Arrays.asList("Creek Bend GC2DEF"), rows(list));
    }

    /** Ends the filter editor with Back and hands its result to the manager. */
    private static void back(ManageFiltersActivity manage, GeocacheFilterActivity editor) {
        // The editor's Back saves when the filter has a name, and its result then goes to the
        // manager.
        editor.onBackPressed();
        Host.idle();
        returnResult(manage, editor);
    }

    @Test
    public void theManagerAddsRenamesAndDeletesFiltersThroughTheEditor() {
        GeocacheListActivity list = startList();
        menu(list, R.id.menu_manage_filters);
        ManageFiltersActivity manage = (ManageFiltersActivity) Host.startedActivity();
        menu(manage, R.id.menu_add);
        GeocacheFilterActivity editor = (GeocacheFilterActivity) Host.startedActivity();
        editor.findViewById(R.id.found).performClick();
        editor.onBackPressed();
        // Back with no name asks for one, and the positive button keeps the editor open.
        assertEquals(Host.app().getString(R.string.enter_name_or_discard_messsage),
                shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.filter_name)).setText("To do");
        back(manage, editor);
        assertEquals(Arrays.asList("To do"), listTexts(manage));

        tapRow(manage, 0);
        editor = (GeocacheFilterActivity) Host.startedActivity();
        // The found box was switched off before saving, and the saved filter reopens with it
        // unchecked.
        assertFalse(((CheckBox) editor.findViewById(R.id.found)).isChecked());
        ((EditText) editor.findViewById(R.id.filter_name)).setText("Not found yet");
        back(manage, editor);
        assertEquals(Arrays.asList("Not found yet"), listTexts(manage));

        tapRow(manage, 0);
        editor = (GeocacheFilterActivity) Host.startedActivity();
        // Deleting from the editor's menu finishes it with a result that removes the row.
        menu(editor, R.id.menu_delete);
        returnResult(manage, editor);
        assertEquals(Arrays.asList(), listTexts(manage));

        manage.finish();
        returnResult(list, manage);
        assertEquals(Arrays.asList("All", "All Found"), spinnerRows(list));
    }

    @Test
    public void aPhraseOrAScannedQrCodeVerifiesTheFindAndNoNextCacheIsOpenedOnNo() {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        // Registers an activity for the scanner's SCAN action, so the QR code choice has a screen
        // to start.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        GeocacheListActivity list = startList();
        GeocacheDetailsActivity details = openDetails(list, 0);
        GeocacheLoggingActivity logging = openLogging(details);

        logging.findViewById(R.id.verify_button).performClick();
        // River Stones offers four proofs: chirp, number, phrase and QR code.
        assertEquals(Arrays.asList("chirp™", "Secret Number", "Secret Phrase", "QR Code"), dialogItems());
        shadowOf(dialog()).clickOnItem(2);
        ((EditText) shadowOf(dialog()).getView()).setText(" blue heron");
        // The typed " blue heron" has a leading space and lower case, yet it matches the file's
        // Blue Heron.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Host.app().getString(R.string.verification_title_success), shadowOf(dialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);

        logging.findViewById(R.id.verify_button).performClick();
        shadowOf(dialog()).clickOnItem(3);
        Host.idle();
        Intent scan = shadowOf(logging).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scan asks for QR codes only; the text handed back is the file's qr_code value.
        assertEquals("QR_CODE", scan.getStringExtra("SCAN_FORMATS"));
        shadowOf(logging).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "OX5QRST:482913").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals(Host.app().getString(R.string.verification_title_success), shadowOf(dialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);

        logging.getActionBar().getCustomView().findViewById(R.id.action_log).performClick();
        // Negative saves the log, with type 1 and the digits after the colon as the code, but
        // opens no next cache, so the details stay open.
        press(AlertDialog.BUTTON_NEGATIVE);
        Bundle log = Engine.get().geocacheUserLogs().get(0);
        assertEquals(1, log.getInt("verification_type"));
        assertEquals(482913, log.getInt("verification_code"));
        returnResult(details, logging);
        assertFalse(details.isFinishing());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    private static List<String> dialogItems() {
        // Items are read from the adapter as strings, the dialog's labels.
        ListView items = dialog().getListView();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            texts.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return texts;
    }

    @Test
    public void aGroundspeakCacheIsLoggedWithoutRatingsOrProofAndTheNextCacheIsTheNearestUnattempted() {
        GeocacheListActivity list = startList();
        // Row 1 is Old Mill, which has no such extension, and its logging screen hides
        // verification and ratings.
        GeocacheDetailsActivity details = openDetails(list, 1);
        GeocacheLoggingActivity logging = openLogging(details);
        assertEquals(View.GONE, logging.findViewById(R.id.verify_button).getVisibility());
        assertEquals(View.GONE, logging.findViewById(R.id.rating_content_container).getVisibility());
        ((SeekBar) logging.findViewById(R.id.difficulty)).setProgress(21);
        ((Spinner) logging.findViewById(R.id.log_type)).setSelection(1);
        logging.getActionBar().getCustomView().findViewById(R.id.action_log).performClick();
        // Log type 1 is recorded as found_type 1, the hidden difficulty as 0, and the absent proof
        // as verification type -1.
        press(AlertDialog.BUTTON_POSITIVE);

        Bundle log = Engine.get().geocacheUserLogs().get(0);
        assertEquals(1, log.getInt("found_type"));
        assertEquals(0f, log.getFloat("difficulty"), 0);
        assertEquals(-1, log.getInt("verification_type"));
        returnResult(details, logging);
        Intent next = shadowOf(details).getNextStartedActivity();
        // The next cache is River Stones, the nearest one and not logged in this run.
        assertEquals("OX5QRST", GeocacheInfoAttribute.getGCCode(SearchResult.getFromIntent(next)));
    }

    @Test
    public void theChirpReadOnTheChirpScreenVerifiesTheFind() {
        // A simulated chirp beacon with serial 7101, the value in River Stones' chirp_serial.
        SimulatedAnt.add(Kind.GEOCACHE, 101, "Stones").getGeocacheData().serialNumber = 7101;
        GeocacheListActivity list = startList();
        ChirpActivity chirps = Host.launch(new Intent(Host.app(), ChirpActivity.class));
        ((Switch) shadowOf(chirps).getOptionsMenu().findItem(R.id.menu_switch).getActionView()).performClick();
        // The switch turns scanning on; the beacon row then starts a screen for a result, which is
        // launched here so it stores the serial.
        Host.idle();
        ListView beacons = (ListView) chirps.findViewById(R.id.listView_deviceList);
        beacons.performItemClick(null, 0, 0);
        Host.launch(shadowOf(chirps).getNextStartedActivityForResult().intent);
        assertEquals(7101L, (long) AntSensorSettings.ChirpSerialNumberSetting.get(chirps));

        GeocacheLoggingActivity logging = openLogging(openDetails(list, 0));
        logging.findViewById(R.id.verify_button).performClick();
        shadowOf(dialog()).clickOnItem(0);
        // Reading the chirp takes time, so two seconds pass before the result dialog.
        Host.idleFor(2000);
        assertEquals(Host.app().getString(R.string.verification_title_success), shadowOf(dialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        logging.getActionBar().getCustomView().findViewById(R.id.action_log).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        Bundle log = Engine.get().geocacheUserLogs().get(0);
        assertEquals(0, log.getInt("verification_type"));
        // A chirp proof is logged as type 0 together with the beacon's serial.
        assertEquals(7101L, log.getLong("serial_number"));
    }
}
