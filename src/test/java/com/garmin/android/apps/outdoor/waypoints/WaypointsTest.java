/*
 * Drive the waypoint screens under Robolectric from end to end: marking and man-overboard capture,
 * the waypoint list with its search, symbol filter, bulk delete and pick mode, the editor with its
 * photo, symbol, projection, averaging and menu actions, and the review and place-details screens.
 * Every test calls Host.start. Tests that need stored waypoints first seed a GPX file with
 * Host.putFile, and most set a position fix through fixAt before opening a screen. Screens are
 * opened by Host.launch or a Robolectric controller. Activities they start are read back through
 * the shadows and answered by hand with receiveResult, and Host.idle then runs the posted work.
 * Outcomes are checked against the engine's waypoint list, where stored finds a waypoint by name.
 */
package com.garmin.android.apps.outdoor.waypoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ActivityChooserModel;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.ShareActionProvider;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.SearchNearHelper;
import com.garmin.android.apps.outdoor.gpx.GpxHelper;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.review.LocationDetailsActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewActivity;
import com.garmin.android.apps.outdoor.review.LocationReviewManager;
import com.garmin.android.apps.outdoor.routes.RouteManagerActivity;
import com.garmin.android.apps.outdoor.util.FilePath;
import com.garmin.android.apps.outdoor.whereto.WhereToActivity;
import com.garmin.android.framework.util.location.AddressAttribute;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.jni.UserDataManager;
import com.garmin.android.gal.objs.BmpSymbol;
import com.garmin.android.gal.objs.CommentAttribute;
import com.garmin.android.gal.objs.ContactInfoAttribute;
import com.garmin.android.gal.objs.ElevationDepthAttribute;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.UserRoutePoint;
import com.garmin.android.gal.objs.Waypoint;
import com.garmin.android.gal.service.ServiceManager;

import garminos.Engine;

@RunWith(RobolectricTestRunner.class)
public class WaypointsTest {

    /**
     * Builds a launcher-style intent (MAIN action, LAUNCHER category) aimed explicitly at the
     * given class and lets Host.launch create the activity. The result is cast to T by inference,
     * so the caller's target type must match the class passed.
     */
    private static <T extends Activity> T launch(Class<T> type) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(Host.app(), type));
        return Host.launch(intent);
    }

    /**
     * Feeds Host a position fix stamped with the current wall-clock time. Screens opened
     * afterwards see this position, and a later call moves it, as the editor and averaging tests
     * do.
     */
    private static void fixAt(double lat, double lon, double altitude) {
        Host.fix(lat, lon, altitude, 0, System.currentTimeMillis());
    }

    /**
     * Three waypoints on the same meridian, -94.8, whose positions differ only in latitude. From a
     * fix at 38.8556, Trailhead (38.86) is nearest, then Summit Ridge (38.90), then Summit Camp
     * (38.95), which is the order the list tests expect. Two names contain "Summit" for the search
     * test, and each waypoint has a different symbol, so the Camp filter leaves one row.
     */
    private static final String WAYPOINTS_GPX = "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"test\">\n"
            + "<wpt lat=\"38.9000\" lon=\"-94.8000\"><name>Summit Ridge</name><sym>Summit</sym></wpt>\n"
            + "<wpt lat=\"38.8600\" lon=\"-94.8000\"><name>Trailhead</name><sym>Trail Head</sym></wpt>\n"
            + "<wpt lat=\"38.9500\" lon=\"-94.8000\"><name>Summit Camp</name><sym>Camp</sym></wpt>\n"
            + "</gpx>\n";

    /**
     * Reads the adapter in display order and casts each item to SearchResult, so it throws
     * ClassCastException if the list ever holds another item type.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SearchResult) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Taps an item of the list's contextual action bar, as the framework does for the list's modal choice. */
    private static void actionItem(WaypointListFragment fragment, ListView list, int id) throws Exception {
        // AbsListView keeps the contextual action mode it started for a checked item in the
        // private field mChoiceActionMode. Reading it by reflection gives the same ActionMode and
        // menu the user would tap, so callers check an item first so that the mode exists.
        Field field = AbsListView.class.getDeclaredField("mChoiceActionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(list);
        // Calls the fragment's callback directly instead of clicking a view, then idles so that
        // any work it posts has run before the caller asserts.
        fragment.onActionItemClicked(mode, mode.getMenu().findItem(id));
        Host.idle();
    }

    /**
     * Linear scan that returns the first waypoint whose name matches exactly, or null. The delete
     * test relies on the null, while editor(name) would throw on it.
     */
    private static Waypoint stored(String name) {
        for (Waypoint waypoint : Engine.get().waypoints()) {
            if (waypoint.getName().equals(name)) {
                return waypoint;
            }
        }
        return null;
    }

    /** Taps an item of the popup menu shown last. */
    private static void popupItem(int id) {
        // ShadowPopupMenu remembers only the popup shown last, so the caller must click the view
        // that opens the right popup just before this. The listener is then invoked directly with
        // the item found by id.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(id);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        Host.idle();
    }

    /** Answers the activity that the given one started for a result last. */
    private static Intent answer(Activity activity, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the request it returns, so a second call sees a
        // different one. receiveResult matches the intent to the request code it was started with.
        // Returning the started intent lets a caller check its action after answering.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        Host.idle();
        return started;
    }

    /** The crop app: it gives back the photo that it is handed, whole. */
    private static Intent crop(Activity editor) {
        // Peeks rather than takes the crop request, so that answer, called next, can still remove
        // and answer it. The path of the crop intent's data URI is decoded as a file on disk, and
        // the decoded bitmap goes back under the "data" extra at full size.
        Intent crop = shadowOf(editor).peekNextStartedActivityForResult().intent;
        Bitmap photo = BitmapFactory.decodeFile(crop.getData().getPath());
        return answer(editor, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /**
     * Opens the editor on the stored waypoint with this name through setup, which runs create,
     * start and resume, then idles so posted work runs. Throws NullPointerException if no waypoint
     * has the name. The controller is returned so tests can pause it, which is when the editor
     * saves.
     */
    private static ActivityController<WaypointEditActivity> editor(String name) {
        Intent intent = new Intent(Host.app(), WaypointEditActivity.class)
                .putExtra("WAYPOINT_ID", stored(name).getIdx());
        ActivityController<WaypointEditActivity> controller =
                Robolectric.buildActivity(WaypointEditActivity.class, intent).setup();
        Host.idle();
        return controller;
    }

    /**
     * Returns null for any view that is not VISIBLE, whether GONE or INVISIBLE, so a test can
     * assert that a details row is hidden rather than empty.
     */
    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * Launching the mark screen stores the waypoint at once, before any button is pressed. OK
     * keeps it, Discard deletes the one just made, and Edit hands its index to the editor. The
     * counts trace this: 1 after the first mark, then 2 and back to 1 around the discard.
     */
    @Test
    public void markWaypointStoresTheCurrentPositionAndDiscardDeletesIt() throws Exception {
        Host.start();
        fixAt(38.8556, -94.7993, 312);
        MarkWaypointActivity mark = launch(MarkWaypointActivity.class);
        List<Waypoint> stored = Engine.get().waypoints();
        assertEquals(1, stored.size());
        Waypoint waypoint = stored.get(0);
        assertEquals(waypoint.getName(), ((TextView) mark.findViewById(R.id.mark_waypoint_name)).getText().toString());
        // Its time is on the device's clock, whose date its default name gives.
        assertTrue(waypoint.getName().contains(DateFormat.format("yyyy", waypoint.getDateTime())));
        assertEquals(38.8556, waypoint.getPosition().toLocation().getLatitude(), 1e-6);
        assertEquals(-94.7993, waypoint.getPosition().toLocation().getLongitude(), 1e-6);
        assertEquals(312, waypoint.getAltitude(), 0.01);
        // Mark gives a new waypoint the blue-flag symbol; the man-overboard test shows a different
        // symbol for its capture.
        assertEquals(BmpSymbol.BitmapHandleType.BMP_SYM_BLUE_FLAG, waypoint.getSymbol());
        // OK only closes the screen: the count stays at 1, so confirming neither adds nor removes
        // a waypoint.
        mark.findViewById(R.id.mark_button_ok).performClick();
        assertTrue(mark.isFinishing());
        assertEquals(1, Engine.get().waypoints().size());

        MarkWaypointActivity discard = launch(MarkWaypointActivity.class);
        assertEquals(2, Engine.get().waypoints().size());
        discard.findViewById(R.id.mark_button_discard).performClick();
        assertEquals(1, Engine.get().waypoints().size());

        MarkWaypointActivity edit = launch(MarkWaypointActivity.class);
        // The test takes index 1 as the waypoint the third launch just made, whose index the Edit
        // button must pass on.
        int idx = Engine.get().waypoints().get(1).getIdx();
        edit.findViewById(R.id.mark_button_edit).performClick();
        // Edit starts the editor without asking for a result, and the test reads the intent from
        // the application's shadow rather than from the screen's.
        Intent editor = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(WaypointEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(idx, editor.getIntExtra("WAYPOINT_ID", -1));
    }

    /**
     * Man overboard stores a waypoint named MOB with the MOB symbol as soon as the screen
     * launches. Start opens the navigation map with FLAG_ACTIVITY_CLEAR_TASK and finishes, keeping
     * the waypoint. Discard and back each delete the MOB just made.
     */
    @Test
    public void manOverboardStoresTheMobWaypointStartNavigatesAndDiscardDeletes() throws Exception {
        Host.start();
        fixAt(38.8556, -94.7993, 250);
        ManOverboardActivity mob = launch(ManOverboardActivity.class);
        Waypoint waypoint = Engine.get().waypoints().get(0);
        assertEquals(BmpSymbol.BitmapHandleType.BMP_SYM_MOB, waypoint.getSymbol());
        assertEquals("MOB", waypoint.getName());
        assertEquals(38.8556, waypoint.getPosition().toLocation().getLatitude(), 1e-6);
        mob.findViewById(R.id.start_button).performClick();
        Intent map = shadowOf(mob).getNextStartedActivity();
        assertEquals(NavigationMapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue((map.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(mob.isFinishing());
        assertEquals(1, Engine.get().waypoints().size());

        // Each launch adds one MOB, and Discard or back removes it again, so the count ends at 1
        // as before.
        launch(ManOverboardActivity.class).findViewById(R.id.discard_button).performClick();
        launch(ManOverboardActivity.class).onBackPressed();
        assertEquals(1, Engine.get().waypoints().size());
    }

    /**
     * Lists three imported waypoints by distance from the fix, then checks a name search, a symbol
     * filter applied over the search, and deletes through the contextual action bar.
     */
    @Test
    public void waypointManagerListsNearestFirstSearchesFiltersAndDeletes() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        fixAt(38.8556, -94.7993, 300);
        WaypointManagerActivity manager = launch(WaypointManagerActivity.class);
        WaypointListFragment fragment = (WaypointListFragment) manager.getFragmentManager()
                .findFragmentById(R.id.container);
        ListView list = fragment.getListView();
        // Nearest first: from 38.8556, the latitude gaps are 0.0044, 0.0444 and 0.0944 degrees.
        assertEquals(Arrays.asList("Trailhead", "Summit Ridge", "Summit Camp"), rows(list));

        SearchView search = (SearchView) shadowOf(manager).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // The query "summit" matches names that start with "Summit" although the case differs. The
        // test waits a real second and advances the scheduler by a second, and reads the list only
        // after both.
        search.setQuery("summit", false);
        Thread.sleep(1000);
        Host.idleFor(1000);
        assertEquals(Arrays.asList("Summit Ridge", "Summit Camp"), rows(list));

        Spinner symbols = (Spinner) shadowOf(manager).getOptionsMenu().findItem(R.id.menu_filtersymbol).getActionView();
        SymbolsAdapter symbolAdapter = (SymbolsAdapter) symbols.getAdapter();
        // The symbol filter applies on top of the search: of the two Summit names, only Summit
        // Camp has the Camp symbol. Selecting position 0 afterwards lifts the filter and leaves
        // Summit Ridge and Summit Camp.
        symbols.setSelection(symbolAdapter.getPosition(BmpSymbol.BitmapHandleType.BMP_SYM_CAMP));
        Host.idle();
        assertEquals(Arrays.asList("Summit Camp"), rows(list));
        symbols.setSelection(0);
        Host.idle();

        // Row 0 is now Summit Ridge. Checking it starts the action mode that actionItem needs, and
        // deleting it leaves Summit Camp on screen and Trailhead plus Summit Camp in the engine.
        list.setItemChecked(0, true);
        actionItem(fragment, list, R.id.menu_delete);
        assertEquals(Arrays.asList("Summit Camp"), rows(list));
        assertEquals(2, Engine.get().waypoints().size());

        // Clearing the query shows Trailhead and Summit Camp again; select all followed by delete
        // then empties both the list and the engine.
        search.setQuery("", false);
        Thread.sleep(1000);
        Host.idleFor(1000);
        list.setItemChecked(0, true);
        actionItem(fragment, list, R.id.menu_selectall);
        actionItem(fragment, list, R.id.menu_delete);
        assertEquals(0, Engine.get().waypoints().size());
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * The list survives a full stop and restart, and a result that comes back from the editor
     * while the manager is stopped. The order stays nearest first and the manager does not finish.
     */
    @Test
    public void waypointManagerKeepsItsListOnResumeAndOnReturnFromTheEditor() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        fixAt(38.8556, -94.7993, 300);
        ActivityController<WaypointManagerActivity> controller = Robolectric.buildActivity(
                WaypointManagerActivity.class, new Intent(Host.app(), WaypointManagerActivity.class)).setup();
        Host.idle();
        controller.pause().stop().restart().start().resume();
        Host.idle();
        assertFalse(controller.get().isFinishing());
        WaypointListFragment fragment = (WaypointListFragment) controller.get().getFragmentManager()
                .findFragmentById(R.id.container);
        // A row click opens the editor for a result. The result is delivered between start and
        // resume, as it is when the user returns from another activity.
        shadowOf(fragment.getListView()).performItemClick(0);
        Intent editor = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.pause().stop().restart().start();
        // RESULT_OK arrives with null data, and the manager still keeps its list and stays open.
        shadowOf(controller.get()).receiveResult(editor, Activity.RESULT_OK, null);
        controller.resume();
        Host.idle();
        assertFalse(controller.get().isFinishing());
        assertEquals(Arrays.asList("Trailhead", "Summit Ridge", "Summit Camp"), rows(fragment.getListView()));
    }

    /**
     * Marking first adds a waypoint that is not from the file. Passing the last import's index as
     * ARG_FLOG_IDX limits the list to the three file waypoints, while the engine holds four.
     */
    @Test
    public void waypointManagerForAnImportedFileListsOnlyItsWaypoints() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        fixAt(38.8556, -94.7993, 300);
        launch(MarkWaypointActivity.class).findViewById(R.id.mark_button_ok).performClick();
        Intent imported = new Intent(Host.app(), WaypointManagerActivity.class)
                .putExtra(WaypointListFragment.ARG_FLOG_IDX, UserDataManager.getLastImportedFlogIdx());
        WaypointManagerActivity manager = Host.launch(imported);
        WaypointListFragment fragment = (WaypointListFragment) manager.getFragmentManager()
                .findFragmentById(R.id.container);
        assertEquals(Arrays.asList("Trailhead", "Summit Ridge", "Summit Camp"), rows(fragment.getListView()));
        assertEquals(4, Engine.get().waypoints().size());
    }

    /**
     * Pick mode: a row click opens a screen for a result and hands it the row as a Place.
     * Answering with that Place makes the manager finish with RESULT_OK and put the full Waypoint,
     * symbol included, under the "waypoint" extra.
     */
    @Test
    public void waypointManagerInPickModeReturnsThePickedWaypoint() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        fixAt(38.8556, -94.7993, 300);
        Intent pick = new Intent(Intent.ACTION_PICK).setClass(Host.app(), WaypointManagerActivity.class);
        WaypointManagerActivity manager = Host.launch(pick);
        WaypointListFragment fragment = (WaypointListFragment) manager.getFragmentManager()
                .findFragmentById(R.id.container);
        ListView list = fragment.getListView();
        shadowOf(list).performItemClick(0);
        Intent map = shadowOf(manager).getNextStartedActivityForResult().intent;
        Place chosen = Place.getFromIntent(map);
        assertEquals("Trailhead", chosen.getName());
        Intent result = new Intent();
        chosen.attachToIntent(result);
        shadowOf(manager).receiveResult(map, Activity.RESULT_OK, result);
        Host.idle();
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        Waypoint waypoint = shadowOf(manager).getResultIntent().getParcelableExtra("waypoint");
        assertEquals("Trailhead", waypoint.getName());
        assertEquals(BmpSymbol.BitmapHandleType.BMP_SYM_TRAIL_HEAD, waypoint.getSymbol());
    }

    /**
     * The editor saves everything when it is paused: a reposition to the current fix, the typed
     * name, note, elevation and depth, a symbol picked in the icon screen, and a camera photo
     * passed through the crop step. A second pass removes the photo and types a latitude past 90,
     * which is not saved. NATIVE graphics mode makes the JPEG written and decoded here hold real
     * pixels, which the width check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorSavesTypedFieldsPickedSymbolPhotoAndPositionOnPause() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        fixAt(38.8556, -94.7993, 300);
        Intent intent = new Intent(Host.app(), WaypointEditActivity.class)
                .putExtra("WAYPOINT_ID", stored("Trailhead").getIdx());
        ActivityController<WaypointEditActivity> controller =
                Robolectric.buildActivity(WaypointEditActivity.class, intent).setup();
        Host.idle();
        WaypointEditActivity editor = controller.get();

        // A second fix moves the user. Reposition Here copies it and shows its 320 m altitude in
        // feet: 320 / 0.3048 = 1049.9, shown as 1050 ft.
        fixAt(38.8700, -94.7800, 320);
        editor.findViewById(R.id.location_menu).performClick();
        popupItem(R.id.menu_reposition_here);
        EditText elevation = (EditText) editor.findViewById(R.id.waypoint_elevation_edit);
        assertEquals("1050 ft", elevation.getText().toString());

        ((EditText) editor.findViewById(R.id.waypoint_name_edit)).setText("Lookout");
        ((EditText) editor.findViewById(R.id.waypoint_note_edit)).setText("Good view");
        // A bare number is read in the displayed unit, feet: 1000 ft is saved as 304.8 m, and the
        // typed 12 ft as 12 × 0.3048 = 3.6576 m.
        elevation.setText("1000");
        ((EditText) editor.findViewById(R.id.waypoint_depth_edit)).setText("12 ft");

        editor.findViewById(R.id.waypoint_symbol_button).performClick();
        Intent select = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The icon screen is started by hand from the requested intent, since Robolectric does not
        // run the activities it records as started; its result is then passed back to the editor.
        IconSelectionActivity icons = Host.launch(select);
        GridLayout outdoor = (GridLayout) icons.findViewById(R.id.outdoorGrid);
        // Symbols in the grid are tagged with their BitmapHandleType, so findViewWithTag reaches
        // the Summit icon.
        outdoor.findViewWithTag(BmpSymbol.BitmapHandleType.BMP_SYM_SUMMIT).performClick();
        assertTrue(icons.isFinishing());
        shadowOf(editor).receiveResult(select, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());


        // Photo from the camera: the test writes a 200 by 200 JPEG to the URI the editor supplied
        // and answers the camera. The editor then starts the crop step on that file.
        editor.findViewById(R.id.waypoint_photo).performClick();
        popupItem(R.id.imageFromCamera);
        // The camera holds only the output URI, and writes its photo through it.
        Intent camera = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        OutputStream taken = editor.getContentResolver().openOutputStream(
                camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, taken);
        taken.close();
        // The camera answer carries no data intent; only the file at the output URI holds the
        // photo.
        answer(editor, Activity.RESULT_OK, null);
        // The crop answer returns the bitmap whole, so the image shown keeps its 200-pixel width.
        assertEquals("com.android.camera.action.CROP", crop(editor).getAction());
        assertEquals(200, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.waypoint_photo)).getDrawable())
                .getBitmap().getWidth());

        // Pausing is what saves. The waypoint is now found by its new name, and its position is
        // the repositioned fix. The photo is stored under one file name in both the pictures and
        // the thumbnails folders, and the service's photo reference matches it.
        controller.pause();
        Waypoint waypoint = stored("Lookout");
        assertEquals("Good view", waypoint.getComment());
        assertEquals(304.8, waypoint.getAltitude(), 0.01);
        assertEquals(3.6576, waypoint.getDepth(), 0.001);
        assertEquals(BmpSymbol.BitmapHandleType.BMP_SYM_SUMMIT, waypoint.getSymbol());
        assertEquals(38.8700, waypoint.getPosition().toLocation().getLatitude(), 1e-4);
        assertEquals(-94.7800, waypoint.getPosition().toLocation().getLongitude(), 1e-4);
        String photo = new File(waypoint.getImageFileName()).getName();
        assertTrue(new File(FilePath.WAYPOINT_PICS_DIR, photo).isFile());
        assertTrue(new File(FilePath.WAYPOINT_THUMBS_DIR, photo).isFile());
        assertEquals(waypoint.getImageFileName(),
                ServiceManager.getService().getWaypointPhotoReference(waypoint.getIdx()));

        controller.resume();
        Host.idle();
        editor.findViewById(R.id.waypoint_photo).performClick();
        popupItem(R.id.removeImage);
        EditText latitude = (EditText) editor.findViewById(R.id.latitude_field);
        // replaceFirst with ^ swaps only digits at the very start of the field for 95, a latitude
        // past 90, and leaves text that starts otherwise unchanged. Either way, the saved latitude
        // must stay 38.87.
        latitude.setText(latitude.getText().toString().replaceFirst("^\\d+", "95"));
        // This pause clears the image file name to an empty string, deletes the picture file and
        // empties the service reference.
        controller.pause();
        assertEquals("", stored("Lookout").getImageFileName());
        assertEquals(38.8700, stored("Lookout").getPosition().toLocation().getLatitude(), 1e-4);
        assertTrue(!new File(FilePath.WAYPOINT_PICS_DIR, photo).exists());
        assertEquals("", ServiceManager.getService()
                .getWaypointPhotoReference(waypoint.getIdx()));
    }

    /**
     * Gallery path: the picked content URI goes through the crop step and ends up as a file in the
     * pictures folder once the editor pauses.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorTakesAPhotoPickedFromTheGallery() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        Uri photo = Host.photo("Summit", 38.9, -94.7);
        ActivityController<WaypointEditActivity> controller = editor("Trailhead");
        WaypointEditActivity editor = controller.get();
        editor.findViewById(R.id.waypoint_photo).performClick();
        popupItem(R.id.imageFromGallery);
        Intent gallery = answer(editor, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        crop(editor);
        controller.pause();
        String saved = new File(stored("Trailhead").getImageFileName()).getName();
        assertTrue(new File(FilePath.WAYPOINT_PICS_DIR, saved).isFile());
    }

    /**
     * Editor menu actions: share exports GPX, and proximity is set in a dialog. Add-to-route and
     * find-near start their screens with the waypoint, and move takes a picked position. Delete
     * asks for confirmation, finishes with RESULT_DELETED and removes the waypoint.
     */
    @Test
    public void editorMenuSharesSetsProximityAddsToRouteFindsNearMovesAndDeletes() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        fixAt(38.8556, -94.7993, 300);
        // A share target that resolves the share intent is registered, so the chooser model has an
        // activity at position 0.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.mail";
        target.activityInfo.name = "com.example.mail.Send";
        target.activityInfo.exported = true;
        target.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                GpxHelper.createShareIntent(Host.app()), target);
        ActivityController<WaypointEditActivity> controller = editor("Trailhead");
        WaypointEditActivity editor = controller.get();

        // Choosing position 0 runs the share flow, which writes the waypoint to exported.gpx in
        // the app's files folder. The file's text is then checked for Trailhead's latitude, name
        // and symbol.
        ActivityChooserModel.get(editor, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).chooseActivity(0);
        String gpx = new String(Files.readAllBytes(new File(editor.getFilesDir(), "exported.gpx").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(gpx, gpx.contains("<wpt lat=\"38.86000") && gpx.contains("<name>Trailhead</name><sym>Trail Head</sym>"));

        shadowOf(editor).clickMenuItem(R.id.menu_set_proximity);
        Host.idle();
        DialogFragment proximity = (DialogFragment) editor.getFragmentManager()
                .findFragmentByTag("fragment_edit_proximity");
        EditText radius = (EditText) proximity.getDialog().findViewById(R.id.proximity_radius);
        // 0.5 is read in miles: 0.5 × 1609.344 = 804.672 m, the proximity distance asserted after
        // the pause. IME_ACTION_DONE commits it without a button.
        radius.setText("0.5");
        radius.onEditorAction(EditorInfo.IME_ACTION_DONE);

        shadowOf(editor).clickMenuItem(R.id.menu_add_to_route);
        Intent route = shadowOf(editor).getNextStartedActivity();
        assertEquals(RouteManagerActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("Trailhead", ((UserRoutePoint) route.getParcelableExtra("addPoint")).getName());

        shadowOf(editor).clickMenuItem(R.id.menu_find_near);
        Intent near = shadowOf(editor).getNextStartedActivity();
        assertEquals(WhereToActivity.class.getName(), near.getComponent().getClassName());
        assertEquals("Trailhead", ((Place) near.getParcelableExtra("searchNear")).getName());

        editor.findViewById(R.id.location_menu).performClick();
        popupItem(R.id.menu_move_waypoint);
        SearchResult moved = new SearchResult();
        moved.setPosition(38.8000, -94.7000);
        Intent picked = new Intent();
        moved.attachToIntent(picked);
        // The moved position comes back as a SearchResult attached to the result intent. The pause
        // before the checks is what saves it.
        answer(editor, Activity.RESULT_OK, picked);
        controller.pause().resume();
        Host.idle();
        Waypoint waypoint = stored("Trailhead");
        assertEquals(804.672, waypoint.getProximityDistance(), 0.01);
        assertEquals(38.8000, waypoint.getPosition().toLocation().getLatitude(), 1e-4);
        assertEquals(-94.7000, waypoint.getPosition().toLocation().getLongitude(), 1e-4);

        shadowOf(editor).clickMenuItem(R.id.menu_delete);
        Host.idle();
        AlertDialog confirm = (AlertDialog) ((DialogFragment) editor.getFragmentManager()
                .findFragmentByTag("confirmationDialog")).getDialog();
        // The positive button confirms the delete. The index kept in waypoint is reused afterwards
        // to reopen the editor.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(null, stored("Trailhead"));
        assertEquals(WaypointEditFragment.RESULT_DELETED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        // An editor opened on the deleted waypoint closes.
        Intent reopen = new Intent(Host.app(), WaypointEditActivity.class).putExtra("WAYPOINT_ID", waypoint.getIdx());
        assertTrue(Robolectric.buildActivity(WaypointEditActivity.class, reopen).setup().get().isFinishing());
    }

    /**
     * Projection from the editor: with an empty name, the projection screen stays open behind an
     * alert. With a name, it finishes, the projected waypoint is stored, and the editor switches
     * to it.
     */
    @Test
    public void projectionFromTheEditorStoresTheProjectedWaypointAndRefusesAnEmptyName() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        fixAt(38.8556, -94.7993, 300);
        WaypointEditActivity editor = editor("Trailhead").get();
        editor.findViewById(R.id.location_menu).performClick();
        popupItem(R.id.menu_project_waypoint);
        Intent project = shadowOf(editor).getNextStartedActivityForResult().intent;
        WaypointProjectionActivity projection = Host.launch(project);
        EditText name = (EditText) projection.findViewById(R.id.project_name);
        name.setText("");
        ((EditText) projection.findViewById(R.id.project_bearing)).setText("90");
        ((EditText) projection.findViewById(R.id.project_distance)).setText("1");
        ((Spinner) projection.findViewById(R.id.project_units)).setSelection(3);
        // The expected result treats distance 1 at units position 3 as 1000 m, and bearing 90 as
        // due east.
        projection.findViewById(R.id.project_button_save_and_edit).performClick();
        assertEquals(Host.app().getString(R.string.dialog_msg_invalid_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!projection.isFinishing());

        name.setText("Ridge");
        projection.findViewById(R.id.project_button_save_and_edit).performClick();
        assertTrue(projection.isFinishing());
        shadowOf(editor).receiveResult(project, shadowOf(projection).getResultCode(),
                shadowOf(projection).getResultIntent());
        Host.idle();
        Waypoint ridge = stored("Ridge");
        assertEquals(38.8600, ridge.getPosition().toLocation().getLatitude(), 1e-4);
        // Due east keeps the latitude and shifts the longitude by 1000 m divided by the metres per
        // degree at that latitude. 111320 × cos 38.86° ≈ 86,684, so the shift is about 0.011536
        // degrees, giving roughly -94.78846.
        assertEquals(-94.8000 + 1000 / (111320 * Math.cos(Math.toRadians(38.86))),
                ridge.getPosition().toLocation().getLongitude(), 1e-4);
        assertEquals("Ridge", ((EditText) editor.findViewById(R.id.waypoint_name_edit)).getText().toString());
        assertTrue(!editor.isFinishing());
    }

    /** A depth typed with a decimal comma, as a German device shows it, is saved. */
    @Test
    @Config(qualifiers = "de")
    public void aDepthWithADecimalCommaIsSaved() {
        // The "de" qualifier runs the test under a German locale, where the decimal separator is a
        // comma. "12,5 m" is saved as 12.5 because metres is both the typed unit and the stored
        // one.
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        ActivityController<WaypointEditActivity> controller = editor("Trailhead");
        ((EditText) controller.get().findViewById(R.id.waypoint_depth_edit)).setText("12,5 m");
        controller.pause();
        assertEquals(12.5, stored("Trailhead").getDepth(), 0.001);
    }

    /**
     * An empty bearing counts as 0°. The result keeps the start longitude and adds 1000 / 111320 ≈
     * 0.00898 degrees of latitude, about 38.86898. Plain Save finishes and hands the position back
     * in result extras.
     */
    @Test
    public void projectionWithAnEmptyBearingProjectsDueNorth() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        fixAt(38.8556, -94.7993, 300);
        WaypointEditActivity editor = editor("Trailhead").get();
        editor.findViewById(R.id.location_menu).performClick();
        popupItem(R.id.menu_project_waypoint);
        WaypointProjectionActivity projection = Host.launch(shadowOf(editor).getNextStartedActivityForResult().intent);
        ((EditText) projection.findViewById(R.id.project_bearing)).setText("");
        ((EditText) projection.findViewById(R.id.project_distance)).setText("1");
        ((Spinner) projection.findViewById(R.id.project_units)).setSelection(3);
        projection.findViewById(R.id.project_button_save).performClick();
        assertTrue(projection.isFinishing());
        Intent result = shadowOf(projection).getResultIntent();
        assertEquals(38.8600 + 1000 / 111320.0,
                result.getDoubleExtra(WaypointProjectionFragment.EXTRA_LATITUDE, 0), 1e-3);
        assertEquals(-94.8000, result.getDoubleExtra(WaypointProjectionFragment.EXTRA_LONGITUDE, 0), 1e-6);
    }

    /**
     * Averaging on a marked waypoint: moving 0.0024 degrees of latitude (about 267 m) away before
     * starting raises a warning about distance, and also about time, since the mark is fresh.
     * Confirming opens the sampling screen, and saving writes the mean of its samples into the
     * waypoint.
     */
    @Test
    public void averagingSamplesEachSecondAndBlendsTheMeanIntoTheWaypoint() throws Exception {
        Host.start();
        fixAt(38.8556, -94.7993, 300);
        launch(MarkWaypointActivity.class).findViewById(R.id.mark_button_ok).performClick();
        Waypoint marked = Engine.get().waypoints().get(0);
        ActivityController<WaypointEditActivity> controller = editor(marked.getName());
        WaypointEditActivity editor = controller.get();
        editor.findViewById(R.id.location_menu).performClick();
        popupItem(R.id.menu_average_location);
        WaypointAveragingActivity averaging = Host.launch(shadowOf(editor).getNextStartedActivity());
        assertEquals(Host.app().getString(R.string.waypoint_number_samples) + ": 1",
                ((TextView) averaging.findViewById(R.id.sampleNumber)).getText().toString());

        fixAt(38.8580, -94.7993, 300);
        // Start is pressed at the moved fix, 38.8580, which differs from the mark only in
        // latitude.
        averaging.findViewById(R.id.startButton).performClick();
        Host.idle();
        AlertDialog warning = (AlertDialog) ((DialogFragment) averaging.getFragmentManager()
                .findFragmentByTag("Location Average Warning")).getDialog();
        String message = shadowOf(warning).getMessage().toString();
        assertTrue(message.startsWith(Host.app().getString(R.string.waypoint_avg_dist_warning)));
        // Marked just now: the engine's clock is the device's.
        assertTrue(message.contains(Host.app().getString(R.string.waypoint_avg_time_warning)));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The process screen is launched by hand from the intent the averaging screen started.
        AveragingProcessActivity process = Host.launch(shadowOf(averaging).getNextStartedActivity());

        // The first sample is taken as the screen opens, where the user now stands; then one each second.
        double[][] fixes = {{38.8581, -94.7992, 302}, {38.8583, -94.7994, 306}, {38.8579, -94.7990, 298}};
        // Each fix is followed by a second of scheduler time, so three seconds pass and the timer
        // reads 00:03.
        for (double[] fix : fixes) {
            fixAt(fix[0], fix[1], fix[2]);
            Host.idleFor(1000);
        }
        assertEquals("00:03", ((TextView) process.findViewById(R.id.AverageTimeData)).getText().toString());
        assertTrue(((ProgressBar) process.findViewById(R.id.sampleConfidenceBar)).getProgress() > 0);
        process.findViewById(R.id.saveButton).performClick();
        Host.idle();
        // The expected values are the mean of this session's four samples: the opening fix at
        // 38.8580 and the three loop fixes. Latitude (38.8580 + 38.8581 + 38.8583 + 38.8579) / 4 =
        // 38.858075, longitude -94.799225, altitude 301.5. The original mark at 38.8556 is not
        // part of the mean, while the averaging count reads 2.
        Waypoint averaged = Engine.get().waypoints().get(0);
        assertEquals(2, averaged.getAveragingPointCount());
        assertEquals((38.8580 + 38.8581 + 38.8583 + 38.8579) / 4, averaged.getPosition().toLocation().getLatitude(), 1e-5);
        assertEquals((-94.7993 - 94.7992 - 94.7994 - 94.7990) / 4, averaged.getPosition().toLocation().getLongitude(), 1e-5);
        assertEquals((300 + 302 + 306 + 298) / 4.0, averaged.getAltitude(), 0.01);
    }

    /**
     * Review from the list opens the map screen with a bubble for the row; Go starts navigation,
     * and tapping the bubble opens the editor. geo: URIs with a position show that position. A
     * name-only query at 0,0 goes through search first, and a latitude past 90 finishes the screen
     * with a toast.
     */
    @Test
    public void reviewShowsAListedWaypointOrAGeoUriOnTheMapWithItsBubbleAndGo() throws Exception {
        Host.putFile("GPX/waypoints.gpx", WAYPOINTS_GPX);
        Host.start();
        fixAt(38.8556, -94.7993, 300);
        WaypointManagerActivity list = Host.launch(new Intent(Intent.ACTION_VIEW)
                .setClass(Host.app(), WaypointManagerActivity.class));
        WaypointListFragment fragment = (WaypointListFragment) list.getFragmentManager()
                .findFragmentById(R.id.container);
        shadowOf(fragment.getListView()).performItemClick(0);
        LocationReviewActivity review = Host.launch(shadowOf(list).getNextStartedActivity());
        AdapterView<?> bubble = (AdapterView<?>) review.findViewById(R.id.scan_bubble);
        assertEquals("Trailhead", ((SearchResult) bubble.getAdapter().getItem(0)).getName());
        Button go = (Button) review.findViewById(R.id.action);
        assertEquals(Host.app().getString(R.string.btn_go), go.getText().toString());
        go.performClick();
        assertEquals(NavigationLaunchActivity.class.getName(),
                shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        shadowOf(bubble).performItemClick(0);
        Intent details = shadowOf(review).getNextStartedActivity();
        assertEquals(WaypointEditActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(stored("Trailhead").getIdx(), details.getIntExtra("WAYPOINT_ID", -1));

        LocationReviewActivity geo = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:38.95,-94.7?z=11"))
                .setClass(Host.app(), LocationReviewActivity.class));
        SearchResult shown = (SearchResult) ((AdapterView<?>) geo.findViewById(R.id.scan_bubble)).getAdapter().getItem(0);
        assertEquals(38.95, shown.getLat(), 1e-9);
        assertEquals(-94.7, shown.getLon(), 1e-9);

        // A link with a name and no position searches for the name; the place picked there is shown.
        LocationReviewActivity named = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Trailhead"))
                .setClass(Host.app(), LocationReviewActivity.class));
        Intent search = shadowOf(named).getNextStartedActivityForResult().intent;
        assertEquals("Trailhead", search.getStringExtra(WhereToActivity.EXTRA_SEARCHSTRING));
        Intent picked = new Intent();
        stored("Trailhead").toPlace().attachToIntent(picked);
        shadowOf(named).receiveResult(search, Activity.RESULT_OK, picked);
        shown = (SearchResult) ((AdapterView<?>) named.findViewById(R.id.scan_bubble)).getAdapter().getItem(0);
        assertEquals(stored("Trailhead").getPosition().toLocation().getLatitude(), shown.getLat(), 1e-6);

        // 95.5 is past the 90-degree limit, so the screen refuses it instead of showing a bubble.
        LocationReviewActivity invalid = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:95.5,-94.7"))
                .setClass(Host.app(), LocationReviewActivity.class));
        assertTrue(invalid.isFinishing());
        assertEquals(Host.app().getString(R.string.dialog_title_invalid_waypoint), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Details for a search result with address, phone, homepage, email, comment and elevation,
     * seen from a point 0.1 degree of latitude to the south. Saving stores it as a waypoint and
     * opens the editor on it.
     */
    @Test
    public void placeDetailsShowTheFoundPlaceAndSaveItAsAWaypoint() throws Exception {
        Host.start();
        fixAt(38.8556, -94.7993, 300);
        SearchResult place = new SearchResult();
        place.setName("Lake Lodge");
        place.setPosition(38.9000, -94.8000);
        Address address = new Address(Locale.US);
        address.setFeatureName("12");
        address.setThoroughfare("Shore Road");
        address.setLocality("Olathe");
        address.setAdminArea("KS");
        address.setCountryCode("US");
        place.getAttributes().putParcelable(AddressAttribute.ADDRESS, address);
        place.getAttributes().putString(AddressAttribute.DISPLAY_PHONE_NUMBER, "913-555-0100");
        place.getAttributes().putString(ContactInfoAttribute.HOMEPAGE, "www.example.com");
        place.getAttributes().putString(ContactInfoAttribute.EMAIL, "desk@example.com");
        // The comment holds markup: the details row shows it as plain text, while the saved
        // waypoint keeps the raw string.
        CommentAttribute.setComment(place, "Open <b>daily</b>");
        ElevationDepthAttribute.setElevation(place, 320);
        SearchResult near = new SearchResult();
        near.setPosition(38.8000, -94.8000);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LocationReviewManager.showDetails(caller, place, near);
        LocationDetailsActivity details = Host.launch(shadowOf(caller).getNextStartedActivity());

        assertEquals("Lake Lodge", details.getActionBar().getTitle());
        assertTrue(text(details, R.id.address).contains("Shore Road"));
        assertEquals("Phone: 913-555-0100", text(details, R.id.phone));
        // 320 m, as in the editor test, is 1049.9 ft, shown as 1050 ft.
        assertEquals("Elevation: 1050 ft", text(details, R.id.elevation));
        // 38.90 against 38.80 on the same meridian is about 11.1 km, shown in miles.
        assertEquals("Distance: 6.90 mi", text(details, R.id.distance));
        assertEquals("Comment: Open daily", text(details, R.id.comment));
        assertEquals("Homepage: www.example.com", text(details, R.id.homepage));
        assertEquals("Email: desk@example.com", text(details, R.id.email));
        // No depth was set, so the depth row is hidden and text returns null; the tide card is
        // hidden as well.
        assertEquals(null, text(details, R.id.depth));
        assertEquals(View.GONE, details.findViewById(R.id.tide_details_card).getVisibility());

        details.findViewById(R.id.go).performClick();
        assertEquals(NavigationLaunchActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        shadowOf(details).clickMenuItem(R.id.menu_search_near);
        Intent whereTo = shadowOf(details).getNextStartedActivity();
        assertEquals(SearchNearHelper.SearchNear.PLACE, whereTo.getSerializableExtra("searchNearType"));

        // Save stores the place as a waypoint under its name and then starts the editor on it.
        shadowOf(details).clickMenuItem(R.id.menu_save);
        Waypoint saved = stored("Lake Lodge");
        assertEquals(320, saved.getAltitude(), 0.01);
        assertEquals("Open <b>daily</b>", saved.getComment());
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(WaypointEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(saved.getIdx(), edit.getIntExtra("WAYPOINT_ID", -1));
    }
}
