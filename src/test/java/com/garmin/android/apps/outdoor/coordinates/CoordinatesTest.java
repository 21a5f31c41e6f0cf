/*
 * Drives the coordinate entry and its settings screens through Robolectric as a user would, and
 * checks both what the screens show and the latitude and longitude handed back on Done. Most tests
 * seed a GPS fix with lastFix, store a position format and launch the entry through entry(). They
 * then compare the joined field text from fields() against fixed strings, and assertEntered clicks
 * Done and reads the result intent. The settings tests move between screens with choose, pick and
 * enter, which tap a preference, pick from a list started for a result and type into a text
 * dialog, handing each list's result back to its caller by hand. Typed characters go through type,
 * which commits one character at a time and calls Host.idle after each.
 */
package com.garmin.android.apps.outdoor.coordinates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.coordinates.CoordinateSettings.CoordinateFormatType;
import com.garmin.android.apps.outdoor.review.LocationDetailsActivity;
import com.garmin.android.apps.outdoor.views.widget.CoordinatesEditText;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.SemiCirclePosition;
import com.garmin.android.gal.service.ServiceManager;

/** Coordinates: entry, the position format, datum and spheroid settings, and the format on other screens. */
@RunWith(RobolectricTestRunner.class)
public class CoordinatesTest {

    /** Where To? opens the entry; the user types a latitude, changes the format on the way, and gets the position. */
    @Test
    public void enteredCoordinatesAreReturned() {
        Host.start();
        // The entry opens at this fix: the fields asserted below show its latitude and longitude,
        // and the negative longitude selects W in the hemisphere spinner.
        lastFix(38.85615, -94.79875);
        // Built through a controller rather than Host.launch so the same activity can later be
        // paused, stopped and resumed after the format setting changes.
        ActivityController<CoordinatesActivity> controller = Robolectric.buildActivity(CoordinatesActivity.class,
                new Intent(Host.app(), CoordinatesActivity.class)).setup();
        Host.idle();
        CoordinatesActivity activity = controller.get();

        EditText latitude = (EditText) activity.findViewById(R.id.latitude_field);
        EditText longitude = (EditText) activity.findViewById(R.id.longitude_field);
        assertEquals("38.85615\u00b0", latitude.getText().toString());
        // Longitude degrees are padded to three digits, so 94 shows as 094, while latitude keeps
        // two.
        assertEquals("094.79875\u00b0", longitude.getText().toString());
        assertEquals("W", ((Spinner) activity.findViewById(R.id.longitude_hemisphere)).getSelectedItem());

        latitude.requestFocus();
        latitude.setSelection(0);
        // With the cursor at the start, the seven digits overwrite the seven shown ones in place,
        // stepping over the decimal point: 38.85615 becomes 40.44675. After the last digit, focus
        // has moved on to the longitude field.
        type(latitude, "4044675");
        assertEquals("40.44675\u00b0", latitude.getText().toString());
        assertTrue(longitude.isFocused());

        // The menu item only starts the settings screen; the format is then stored directly rather
        // than picked on that screen.
        shadowOf(activity).clickMenuItem(R.id.menu_change_format);
        assertEquals(CoordinateSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        CoordinateFormatType.Setting.set(activity, CoordinateFormatType.GEO_UTM);
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        Host.idle();

        // After the lifecycle round the entry shows UTM parts for the typed latitude. Zone is
        // floor((-94.79875 + 180) / 6) + 1 = floor(14.2) + 1 = 15, and 40.44675 lies in band T, 40
        // to 48 degrees north.
        assertEquals("15", ((EditText) activity.findViewById(R.id.first_field)).getText().toString());
        assertEquals("T", ((EditText) activity.findViewById(R.id.second_field)).getText().toString());
        activity.findViewById(R.id.btn_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The latitude typed before the format change still comes back, within 2e-5, after passing
        // through the UTM parts.
        assertEquals(40.44675, result.getDoubleExtra("latitude", 0), 2e-5);
        assertEquals(-94.79875, result.getDoubleExtra("longitude", 0), 2e-5);
        assertTrue(activity.isFinishing());
    }

    /** A character outside the field's set is dropped; one that takes the value out of range marks it invalid. */
    @Test
    public void invalidCharactersAreRefused() {
        Host.start();
        lastFix(38.85615, -94.79875);
        Activity activity = Host.launch(new Intent(Host.app(), CoordinatesActivity.class));
        EditText latitude = (EditText) activity.findViewById(R.id.latitude_field);
        Button done = (Button) activity.findViewById(R.id.btn_done);
        latitude.requestFocus();
        latitude.setSelection(0);

        // 'A' is outside the latitude field's characters, so the text is unchanged and Done stays
        // enabled.
        type(latitude, "A");
        assertEquals("38.85615\u00b0", latitude.getText().toString());
        assertTrue(done.isEnabled());

        // '9' overwrites the first digit, giving 98.85615, past the 90 degree limit; the text is
        // kept but Done is disabled.
        type(latitude, "9");
        assertEquals("98.85615\u00b0", latitude.getText().toString());
        assertFalse(done.isEnabled());

        // Back at the start, '4' overwrites the 9 to give 48.85615, in range again.
        latitude.setSelection(0);
        type(latitude, "4");
        assertTrue(done.isEnabled());
    }

    /** The format list stores the choice and tells the engine, whose datum for the format comes back. */
    @Test
    public void positionFormatIsChosenFromTheList() {
        Host.start();
        Activity settings = Host.launch(new Intent(Host.app(), CoordinateSettingsActivity.class));
        Preference format = preference(settings, R.string.key_coordinate_position_format);
        assertEquals(settings.getString(R.string.geo_deg), format.getSummary());
        assertEquals("WGS 84", preference(settings, R.string.key_map_datum).getSummary());
        // Picking User also starts the user datum setup; Host.startedActivity takes that screen,
        // which this test does not use further.
        choose(settings, R.string.key_map_datum, "User");
        Host.startedActivity();
        assertEquals("User", preference(settings, R.string.key_map_datum).getSummary());

        // After the format change the datum summary and stored index follow the format: the User
        // datum chosen just before no longer shows.
        choose(settings, R.string.key_coordinate_position_format, settings.getString(R.string.geo_utm));

        assertEquals(CoordinateFormatType.GEO_UTM, CoordinateFormatType.Setting.get(settings));
        assertEquals(settings.getString(R.string.geo_utm), format.getSummary());
        assertEquals("WGS 84", preference(settings, R.string.key_map_datum).getSummary());
        assertEquals(108, (int) CoordinateSettings.MapDatumIndex.get(settings));
    }

    /** Loran TD goes on to its setup; a user grid to the projection list, then the grid's setup. */
    @Test
    public void loranAndUserGridFormatsOpenTheirSetup() {
        Host.start();
        Activity settings = Host.launch(new Intent(Host.app(), CoordinateSettingsActivity.class));

        // Loran TD starts its setup screen once the list's result is handed back.
        choose(settings, R.string.key_coordinate_position_format, settings.getString(R.string.geo_td));
        Activity loran = Host.startedActivity();
        assertTrue(loran instanceof LoranSetupActivity);
        enter(loran, R.string.key_loran_offset_one, "12.5");
        // The float setting holds 12.5 exactly, so the comparison uses no tolerance.
        assertEquals(12.5f, CoordinateSettings.LoranTdOffsetOne.get(loran), 0);

        choose(settings, R.string.key_coordinate_position_format, settings.getString(R.string.geo_usr_grid));
        // A user grid first opens a projection list, itself started for a result by the settings
        // screen, so pick hands its result to settings.
        ListActivity projections = (ListActivity) Host.startedActivity();
        // Picking the first Lambert projection stores subcategory GEO_PAR1 by its ordinal and then
        // opens the grid setup.
        pick(settings, projections, settings.getString(R.string.grid_projection_lambert_1));
        Activity grid = Host.startedActivity();
        assertTrue(grid instanceof UserGridSetupActivity);
        assertEquals(CoordinateSettings.UserGridSubCategory.GEO_PAR1.ordinal(),
                (int) CoordinateSettings.UserGridSubCategoryIndex.get(grid));
        enter(grid, R.string.key_grid_false_easting, "500000");
        assertEquals(500000.0, CoordinateSettings.UserGridFalseEasting.get(grid), 0);
        // Distances show signed, zero-padded to eight integer digits with one decimal and an m:
        // 500000 becomes +00500000.0m. The latitude of origin, left unset, shows N00°00.000'.
        assertEquals("+00500000.0m", preference(grid, R.string.key_grid_false_easting).getSummary());
        assertEquals("N00\u00b000.000'", preference(grid, R.string.key_grid_lat_origin).getSummary());
    }

    /** The user datum opens its shifts; it makes the spheroid a choice, and the user spheroid opens its setup. */
    @Test
    public void userDatumAndSpheroidAreSetUp() {
        Host.start();
        Activity settings = Host.launch(new Intent(Host.app(), CoordinateSettingsActivity.class));
        // The spheroid cannot be chosen while a named datum is selected.
        assertFalse(preference(settings, R.string.key_map_spheroid).isEnabled());

        choose(settings, R.string.key_map_datum, "User");
        // The datum index is already stored when the pick's result is handed back, before the
        // setup screen is used.
        assertEquals(110, (int) CoordinateSettings.MapDatumIndex.get(settings));
        Activity datum = Host.startedActivity();
        assertTrue(datum instanceof UserDatumSetupActivity);
        enter(datum, R.string.key_user_datum_dx, "-87.5");
        assertEquals(-87.5f, CoordinateSettings.UserDatumDx.get(datum), 0);

        // Choosing the user datum enables the spheroid choice on the still-open settings screen.
        assertTrue(preference(settings, R.string.key_map_spheroid).isEnabled());
        choose(settings, R.string.key_map_spheroid, "User Spheroid");
        assertEquals("User Spheroid", preference(settings, R.string.key_map_spheroid).getSummary());
        assertEquals(20, (int) CoordinateSettings.MapSpheroidIndex.get(settings));
        Activity spheroid = Host.startedActivity();
        assertTrue(spheroid instanceof UserSpheroidSetupActivity);
        enter(spheroid, R.string.key_user_spheroid_da, "-251");
        assertEquals(-251f, CoordinateSettings.UserSpheroidDa.get(spheroid), 0);
    }

    /** Details screens and the service's coordinates text follow the chosen format. */
    @Test
    public void coordinatesAreShownInTheChosenFormat() throws Exception {
        Host.start();
        // Stored before the details screen starts, so it formats the place in MGRS from the start.
        CoordinateFormatType.Setting.set(Host.app(), CoordinateFormatType.GEO_MGRS);
        Place place = new Place();
        place.setName("Summit");
        place.setPosition(43.6426, -79.3871);
        Intent intent = new Intent(Host.app(), LocationDetailsActivity.class);
        // The place reaches the details screen as extras on its intent.
        place.attachToIntent(intent);

        Activity details = Host.launch(intent);

        assertEquals("17T PJ 30087 33442",
                ((TextView) details.findViewById(R.id.location)).getText().toString());
        // The service formats the same position to the same string as the screen shows.
        assertEquals("17T PJ 30087 33442",
                ServiceManager.getService().formatCoordinates(new SemiCirclePosition(place.toLocation())));
    }

    /** Text to position and back, through each family's entry view and the parser. */
    @Test
    public void eachFormatFamilyReadsBackWhatItWrites() {
        Host.start();
        // Each row pairs a format name with a string in that format's layout; the test fails if
        // any character changes on the way round.
        String[][] cases = { { "GEO_DEG", "S33.85680\u00b0 E151.21530\u00b0" },
            { "GEO_DM", "N38\u00b051.369' W094\u00b047.925'" }, { "GEO_DMS", "N43\u00b038'33.4\" W079\u00b023'13.6\"" },
            { "GEO_LAT", "S33\u00b051.408'" }, { "GEO_UTM", "56H 0334901 6252289" },
            { "GEO_MGRS", "15S UD 43923 02351" } };
        for (String[] c : cases) {
            CoordinateFormatType type = CoordinateFormatType.valueOf(c[0]);
            CoordinateFormat format = CoordinateFormatFactory.getCoordinateFormat(type, null);
            // Builds the family's entry fields with no parent view before parts are put into them.
            format.createView(Host.app(), null);
            format.initWithParts(CoordinateFormatParser.getCoordinateParts(c[1], type));
            // Parts go into the view, setLocation(getLocation()) turns them into a position and
            // back into fields, and the parts read out must reformat to the original string.
            format.setLocation(format.getLocation());
            assertEquals(c[1], CoordinateFormatParser.formatCoordinates(format.getCoordinateParts(), type));
        }
    }

    /** The parser's parts and offsets follow the strings' layout. */
    @Test
    public void parserSplitsAndJoinsTheEngineStrings() {
        String[] parts = CoordinateFormatParser.getCoordinateParts("15S 0343923 4302351", CoordinateFormatType.GEO_UTM);
        // UTM splits into four parts, zone, band, easting and northing; formatting joins zone and
        // band with no space between them.
        assertEquals("15,S,0343923,4302351", String.join(",", parts));
        assertEquals("15S 0343923 4302351",
                CoordinateFormatParser.formatCoordinates(parts, CoordinateFormatType.GEO_UTM));
        String dm = "N38\u00b051.369' W094\u00b047.925'";
        int[] offsets = CoordinateFormatParser.getCoordinatePartIndexes(CoordinateFormatType.GEO_DM);
        // Offsets point into the formatted string: the third part, the longitude hemisphere,
        // starts at index 12 of the DM string.
        assertEquals('W', dm.charAt(offsets[CoordinateFormatParser.THIRD_GRID_PART]));
        // The degree sign written as U+E0B0 still parses, and the parts come back with the
        // ordinary degree sign.
        assertEquals("N,38\u00b051.369',W,094\u00b047.925'",
                String.join(",", CoordinateFormatParser.getCoordinateParts(dm.replace('\u00b0', '\ue0b0'),
                        CoordinateFormatType.GEO_DM)));
        parts = CoordinateFormatParser.getCoordinateParts("15S UD 43923 02351", CoordinateFormatType.GEO_MGRS);
        // MGRS has three parts: zone, band and the 100 km square stay together in the first, space
        // included.
        assertEquals("15S UD,43923,02351", String.join(",", parts));
        // A string holding only the zone and band gives null rather than a shorter array.
        assertNull(CoordinateFormatParser.getCoordinateParts("15S", CoordinateFormatType.GEO_MGRS));
    }

    /** Known points in the national grids, shown and read back from the entry; outside a grid's area, blanks. */
    @Test
    public void nationalGridsShowKnownPointsAndReadThemBack() {
        Host.start();
        // The grid shows a two-letter square, easting and northing for a point given in degrees.
        Activity bigBen = entry(CoordinateFormatType.GEO_BNG, 51.50073, -0.12463);
        assertEquals("TQ 30268 79644", fields(bigBen));
        EditText square = (EditText) bigBen.findViewById(R.id.first_field);
        // setText empties the field in one step, so only the following letters go through type.
        square.setText("");
        type(square, "A");
        // A single letter is not a full square, so Done is disabled.
        assertFalse(bigBen.findViewById(R.id.btn_done).isEnabled());
        square.setText("");
        type(square, "tq");
        // Lower-case letters are accepted as the square, and Done is enabled again.
        assertTrue(bigBen.findViewById(R.id.btn_done).isEnabled());
        // Easting and northing were never retyped, so Done returns the starting point within 1e-5.
        assertEntered(bigBen, 51.50073, -0.12463, 1e-5);

        // The Swiss grid's origin, the old observatory of Bern.
        Activity bern = entry(CoordinateFormatType.GEO_SUI, 46.95108, 7.43863);
        // The first field is hidden and empty, so fields joins only the easting and northing.
        assertEquals("600000 200000", fields(bern));
        assertEntered(bern, 46.95108, 7.43863, 1e-5);
        // A point outside the GEO_IG grid's area leaves every field empty, so fields returns "".
        assertEquals("", fields(entry(CoordinateFormatType.GEO_IG, 51.50073, -0.12463)));
    }

    /** A grid of two parts shows no first field; the easting and northing typed over the shown ones are taken. */
    @Test
    public void twoPartGridIsTypedAndConfirmed() {
        Host.start();
        Activity bern = entry(CoordinateFormatType.GEO_SUI, 46.9466, 7.444);
        assertEquals(View.GONE, bern.findViewById(R.id.first_field).getVisibility());
        // Near the origin the shown parts are 409 m east of 600000 and 498 m south of 200000.
        assertEquals("600409 199502", fields(bern));
        retype(bern, R.id.second_field, "683197");
        retype(bern, R.id.third_field, "248035");
        // The two typed parts alone define the result, which moves well away from the fix.
        assertEntered(bern, 47.37790, 8.54031, 1e-5);
    }

    /** Outside the grid the entry starts empty; each part typed is checked as it comes, and Done takes them. */
    @Test
    public void gridIsTypedIntoAnEmptyEntry() {
        Host.start();
        Activity entry = entry(CoordinateFormatType.GEO_IG, 51.50073, -0.12463);
        // Typed in order, square letter first, each field is checked as it fills; once all three
        // are valid Done returns the point they name.
        retype(entry, R.id.first_field, "M");
        retype(entry, R.id.second_field, "29468");
        retype(entry, R.id.third_field, "25456");
        assertEntered(entry, 53.274996, -9.058011, 1e-6);
    }

    /**
     * Into an entry with every field emptied, TD, Maidenhead, the user grid and MGRS (its square with the space) are
     * typed a character at a time and taken; a wrong character is refused.
     */
    @Test
    public void positionIsTypedIntoEmptiedEntries() {
        Host.start();
        // TD entry needs a chain; this one gives values, where GRI_7950 gives blanks in
        // loranTdsFollowTheChainSetUp.
        CoordinateSettings.LoranTdChainIndex.set(Host.app(), CoordinateSettings.LoranTdChain.GRI_9960.ordinal());
        // Each row holds the format, the fix's latitude and longitude, then the text for the
        // first, second and third fields; an empty first part leaves that field empty.
        String[][] cases = { { "GEO_TD", "40.5", "-74.0", "", "15512.3", "43734.9" },
            { "GEO_MDH", "52.5208333", "13.375", "JO", "62", "QM" },
            { "GEO_USR_GRID", "1.0", "1.0", "", "00111308", "00110591" },
            { "GEO_MGRS", "43.6426", "-79.3871", "17T PJ", "30087", "33442" } };
        int[] ids = { R.id.first_field, R.id.second_field, R.id.third_field };
        for (String[] c : cases) {
            double lat = Double.parseDouble(c[1]), lon = Double.parseDouble(c[2]);
            Activity entry = entry(CoordinateFormatType.valueOf(c[0]), lat, lon);
            // Every field is emptied first, so each case starts blank rather than from the fix's
            // own text.
            for (int id : ids) {
                retype(entry, id, "");
            }
            retype(entry, R.id.second_field, "X");
            // 'X' leaves the second field invalid in each of the four formats.
            assertFalse(((CoordinatesEditText) entry.findViewById(R.id.second_field)).isValid());
            for (int i = 0; i < 3; i++) {
                retype(entry, ids[i], c[3 + i]);
            }
            // One tolerance, 3e-4 degrees, serves all four rows; the Maidenhead row is the centre
            // of subsquare JO62QM, so it comes back within it.
            assertEntered(entry, lat, lon, 3e-4);
        }
    }

    /** The Maidenhead locator of a known station, read back as its subsquare's centre. */
    @Test
    public void maidenheadLocatorIsComputedAndReadBack() {
        Host.start();
        Activity entry = entry(CoordinateFormatType.GEO_MDH, 41.714775, -72.72726);
        assertEquals("FN 31 pr", fields(entry));
        // From FN31pr: F and N give -80 and 40, 3 and 1 add 6 and 1 degrees, and p and r add 15 x
        // 5' and 17 x 2.5', giving -72.75 and 41.708333. The centre adds half a subsquare, 2.5'
        // and 1.25', giving -72.7083333 and 41.7291667.
        assertEntered(entry, 41.7291667, -72.7083333, 1e-6);
    }

    /** The TDs to the chain's chosen secondaries, with the user's offsets; a chain without station data, blanks. */
    @Test
    public void loranTdsFollowTheChainSetUp() {
        Host.start();
        CoordinateSettings.LoranTdChainIndex.set(Host.app(), CoordinateSettings.LoranTdChain.GRI_9960.ordinal());
        // With no offset positionIsTypedIntoEmptiedEntries expects 43734.9 for the second TD; the
        // offset of 10 makes it 43744.9, while the first TD stays 15512.3.
        CoordinateSettings.LoranTdOffsetTwo.set(Host.app(), 10f);
        Activity entry = entry(CoordinateFormatType.GEO_TD, 40.5, -74.0);
        assertEquals("15512.3 43744.9", fields(entry));
        // The offset is taken back out when the fields are read, so Done returns the fix.
        assertEntered(entry, 40.5, -74.0, 3e-4);

        CoordinateSettings.LoranTdChainIndex.set(Host.app(), CoordinateSettings.LoranTdChain.GRI_7950.ordinal());
        // With GRI_7950 every field stays blank, so fields returns "".
        assertEquals("", fields(entry(CoordinateFormatType.GEO_TD, 40.5, -74.0)));
    }

    /** A transverse Mercator user grid set up as UTM zone 10 reads as UTM does. */
    @Test
    public void userGridFollowsItsSetup() {
        Host.start();
        // Launched straight at projection 0, without the projection list that the format setting
        // goes through.
        Activity grid = Host.launch(new Intent(Host.app(), UserGridSetupActivity.class)
                .putExtra(UserGridSetupFragment.ARGS_GRID_PROJECTION, 0));
        enter(grid, R.string.key_grid_false_easting, "500000");
        enter(grid, R.string.key_grid_scale, "0.9996");
        // Stored directly in the settings rather than typed into a preference.
        CoordinateSettings.UserGridLongitudeOfOrigin.set(grid, -1467447159);

        Activity entry = entry(CoordinateFormatType.GEO_USR_GRID, 47.6205, -122.3493);
        // Easting and northing carry E and N prefixes and are zero-padded to eight digits.
        assertEquals("E00548894 N05274327", fields(entry));
        assertEntered(entry, 47.6205, -122.3493, 1e-5);
    }

    /** Text that is no number, such as a lone minus sign, is refused; the stored value stays. */
    @Test
    public void userGridRefusesTextThatIsNoNumber() {
        Host.start();
        Activity grid = Host.launch(new Intent(Host.app(), UserGridSetupActivity.class)
                .putExtra(UserGridSetupFragment.ARGS_GRID_PROJECTION, 0));
        enter(grid, R.string.key_grid_false_easting, "500000");
        enter(grid, R.string.key_grid_false_easting, "-");
        // Both the stored value and the summary still hold the 500000 entered before.
        assertEquals(500000.0, CoordinateSettings.UserGridFalseEasting.get(grid), 0);
        assertEquals("+00500000.0m", preference(grid, R.string.key_grid_false_easting).getSummary());
    }

    /** Positions show and are entered on the chosen datum; the user datum and spheroid take their setup's values. */
    @Test
    public void positionsAreOnTheChosenDatum() {
        Host.start();
        CoordinateFormatType.Setting.set(Host.app(), CoordinateFormatType.GEO_DM);
        Activity settings = Host.launch(new Intent(Host.app(), CoordinateSettingsActivity.class));
        // The settings screen stays open, so later datum and spheroid choices in this test are
        // made on it.
        choose(settings, R.string.key_map_datum, "North American 1927");
        Activity entry = entry(CoordinateFormatType.GEO_DM, 47.6205, -122.3493);
        // fields reads only text fields; hemispheres sit in spinners and are not in the joined
        // string.
        assertEquals("47\u00b037.242' 122\u00b020.884'", fields(entry));
        // Done returns the fix within 1e-5, not the degrees shown on the chosen datum.
        assertEntered(entry, 47.6205, -122.3493, 1e-5);

        choose(settings, R.string.key_map_datum, "User");
        // The user datum's setup screen, where its three shifts are entered.
        Activity datum = Host.startedActivity();
        enter(datum, R.string.key_user_datum_dx, "-8");
        enter(datum, R.string.key_user_datum_dy, "160");
        enter(datum, R.string.key_user_datum_dz, "176");
        choose(settings, R.string.key_map_spheroid, "User Spheroid");
        Activity spheroid = Host.startedActivity();
        enter(spheroid, R.string.key_user_spheroid_da, "-69.4");
        enter(spheroid, R.string.key_user_spheroid_df, "-0.000037264639");
        entry = entry(CoordinateFormatType.GEO_DM, 47.6205, -122.3493);
        // With these shifts and spheroid values the shown text equals the North American 1927 text
        // above.
        assertEquals("47\u00b037.242' 122\u00b020.884'", fields(entry));
    }

    /** The entry, in the format, at the device's last fix. */
    private static Activity entry(CoordinateFormatType type, double lat, double lon) {
        // Format and fix are written before the launch, so the new entry reads both when it
        // starts.
        CoordinateFormatType.Setting.set(Host.app(), type);
        lastFix(lat, lon);
        return Host.launch(new Intent(Host.app(), CoordinatesActivity.class));
    }

    /** The entry's fields as shown, joined by spaces. */
    private static String fields(Activity entry) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] { R.id.latitude_field, R.id.longitude_field, R.id.first_field, R.id.second_field,
            R.id.third_field }) {
            TextView field = (TextView) entry.findViewById(id);
            // Ids absent from a format's layout and empty fields are both skipped, so a blank
            // entry gives "" and a grid gives only its parts.
            if (field != null && field.length() > 0) {
                // A space goes only between shown fields, never before the first.
                shown.append(shown.length() > 0 ? " " : "").append(field.getText());
            }
        }
        return shown.toString();
    }

    /** Done hands back the entered position. */
    private static void assertEntered(Activity entry, double lat, double lon, double delta) {
        // Checked before the click, so an invalid entry fails here rather than at the result.
        assertTrue(entry.findViewById(R.id.btn_done).isEnabled());
        entry.findViewById(R.id.btn_done).performClick();
        Intent result = shadowOf(entry).getResultIntent();
        assertEquals(lat, result.getDoubleExtra("latitude", 0), delta);
        assertEquals(lon, result.getDoubleExtra("longitude", 0), delta);
    }

    /** The device's last GPS fix. */
    private static void lastFix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's LocationManager shadow then returns this fix from getLastKnownLocation for
        // the GPS provider.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    // The user's hands.

    /** Types the characters one by one at the cursor, as the keyboard commits them. */
    private static void type(EditText field, String characters) {
        for (char c : characters.toCharArray()) {
            // Each character is committed through a new input connection at the cursor, as a
            // keyboard would; a new cursor position of 1 leaves the cursor after it.
            field.onCreateInputConnection(new EditorInfo()).commitText(String.valueOf(c), 1);
            // Idling after every character lets the field's handling of one finish before the next
            // arrives.
            Host.idle();
        }
    }

    /** Clears the entry's field and types the characters into it. */
    private static void retype(Activity entry, int id, String characters) {
        EditText field = (EditText) entry.findViewById(id);
        // Cleared in one step with setText, not through the input connection.
        field.setText("");
        type(field, characters);
    }

    private static PreferenceFragment fragment(Activity activity) {
        // Preference screens hold their fragment under AbstractFragmentActivity.FRAGMENT_TAG; the
        // cast assumes a PreferenceFragment is there.
        return (PreferenceFragment) activity.getFragmentManager()
                .findFragmentByTag(AbstractFragmentActivity.FRAGMENT_TAG);
    }

    private static Preference preference(Activity activity, int key) {
        // Keys are string resources, resolved to the preference's key text.
        return fragment(activity).findPreference(activity.getString(key));
    }

    /** Taps the preference in the screen's list. */
    private static void click(Activity activity, int key) {
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        Preference preference = preference(activity, key);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The preference is matched by identity; if it is not in the list nothing is clicked,
            // and Host.idle still runs.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        Host.idle();
    }

    /** Taps a preference that opens a list, and picks the entry there. */
    private static void choose(Activity settings, int key, String entry) {
        click(settings, key);
        // The list the tap started is taken from Host.startedActivity.
        pick(settings, (ListActivity) Host.startedActivity(), entry);
    }

    /** Picks the entry in a list that the caller started for a result, and hands the result back. */
    private static void pick(Activity caller, ListActivity list, String entry) {
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are compared to the entry text with equals; every matching row is clicked.
            if (entry.equals(adapter.getItem(i))) {
                list.getListView().performItemClick(null, i, adapter.getItemId(i));
            }
        }
        assertTrue(list.isFinishing());
        // Robolectric does not deliver the result by itself: receiveResult passes the list's
        // result code and intent to the caller, matched by the intent that started the list.
        shadowOf(caller).receiveResult(list.getIntent(), shadowOf(list).getResultCode(),
                shadowOf(list).getResultIntent());
        Host.idle();
    }

    /** Opens a text preference, types the value and confirms it. */
    private static void enter(Activity activity, int key, String value) {
        click(activity, key);
        // The edit text belongs to the dialog the click opened.
        EditText text = ((EditTextPreference) preference(activity, key)).getEditText();
        text.setText("");
        type(text, value);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button is what stores the typed value in the setting.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }
}
