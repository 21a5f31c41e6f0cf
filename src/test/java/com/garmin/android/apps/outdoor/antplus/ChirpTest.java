/*
 * Drives the Chirp screens in Robolectric against geocache beacons seeded in SimulatedAnt,
 * checking what the app shows, saves, notifies and writes back to beacon memory. The helpers must
 * run in order. A beacon is added first, then scanning() starts the app and turns on the search.
 * details() and program() then tap through to each screen. Robolectric only records activities
 * started for a result, so each helper launches the recorded intent by hand and hands results back
 * with receiveResult. The simulated beacons and the app's settings persist across the steps of one
 * test.
 */
package com.garmin.android.apps.outdoor.antplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dsi.ant.plugins.antplus.pcc.AntPlusGeocachePcc.ProgrammableGeocacheDeviceData;
import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt;
import com.dsi.ant.plugins.antplus.pccbase.SimulatedAnt.Kind;
import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.nav.NavigationLaunchActivity;
import com.garmin.android.apps.outdoor.service.ChirpService;
import com.garmin.android.apps.outdoor.settings.AntSensorSettings;
import com.garmin.android.framework.util.location.Place;

/** Chirp beacons from the Chirp screen: scanning and the found alert, a beacon's details, programming, the token. */
@RunWith(RobolectricTestRunner.class)
public class ChirpTest {

    /** A beacon in range with its memory: 45.5 N 122.6 W, a hint, the PIN given. */
    static SimulatedAnt.Sensor beacon(int deviceNumber, String name, long pin) {
        SimulatedAnt.Sensor beacon = SimulatedAnt.add(Kind.GEOCACHE, deviceNumber, name);
        // The serial is 7000 plus the device number, so beacon 101 has serial 7101; the details
        // and token tests expect that value.
        beacon.getGeocacheData().serialNumber = 7000 + deviceNumber;
        // The position, hint and PIN are set on the sensor's programmable data, which the app
        // reads when it downloads the beacon and which the tests read back after programming.
        ProgrammableGeocacheDeviceData memory = beacon.getGeocacheData().programmableData;
        // Decimal strings keep the coordinates exact, so the details screen can be matched against
        // "N 45.50000" and "W 122.60000".
        memory.latitude = new BigDecimal("45.5");
        memory.longitude = new BigDecimal("-122.6");
        memory.hintString = "Under the bridge";
        memory.PIN = pin;
        return beacon;
    }

    /** Starts the app and the Chirp screen, and turns scanning on with its action-bar switch. */
    static ChirpActivity scanning() {
        Host.start();
        ChirpActivity screen = Host.launch(new Intent(Host.app(), ChirpActivity.class));
        // The switch must be clicked after the launch so scanning starts from the screen. Idling
        // afterwards lets the service start and report the beacons already added.
        AntSensorsTest.actionBarSwitch(screen).performClick();
        Host.idle();
        return screen;
    }

    static String text(Activity activity, int id) {
        // This casts to TextView, so the id must name a TextView or an EditText.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ListView list(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(id);
        // Measuring and laying out at 480x800 creates the row views. Without them getChildAt
        // returns null and performItemClick in details() has no row to tap.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @SuppressWarnings("unchecked")
    static String name(ListView list, int position) {
        // Rows are maps keyed by "name", so the unchecked cast depends on the list's adapter
        // holding Map items.
        return ((Map<String, String>) list.getItemAtPosition(position)).get("name");
    }

    /** Taps the row of the list and starts the details screen that the Chirp screen asks for. */
    static ChirpDetailsActivity details(ChirpActivity screen, int listId, int position) {
        ListView list = list(screen, listId);
        list.performItemClick(list.getChildAt(position), position, 0);
        // The Chirp screen asks for details with startActivityForResult. Robolectric only records
        // that request, so its intent is launched here.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        ChirpDetailsActivity details = Host.launch(request.intent);
        Host.idle();
        return details;
    }

    /** Leaves the details screen with back; its result goes to the Chirp screen. */
    static void back(ChirpActivity screen, ChirpDetailsActivity details) {
        details.onBackPressed();
        // The details activity's own intent is passed as the request, so the Chirp screen receives
        // the result as if its pending request had finished.
        shadowOf(screen).receiveResult(details.getIntent(), shadowOf(details).getResultCode(),
                shadowOf(details).getResultIntent());
        Host.idle();
    }

    /** The switch scans: each beacon found is listed, notified and announced (its details a tap away); off stops it. */
    @Test
    public void scanningListsTheBeaconsAndAnnouncesEachNewOne() {
        // The beacon is added before scanning starts, so the first search finds it and the found
        // alert is the latest started activity.
        SimulatedAnt.add(Kind.GEOCACHE, 101, "Trailhead");
        ChirpActivity screen = scanning();
        assertTrue(ChirpService.isRunning());
        assertTrue(AntSensorSettings.ChirpSearchSetting.get(screen));
        assertEquals("Trailhead", name(list(screen, R.id.listView_deviceList), 0));
        // The found alert shows the beacon's name and "Device ID: " followed by its device number.
        Activity found = Host.startedActivity();
        assertEquals("Trailhead", text(found, R.id.textView_IdentificationString));
        assertEquals("Device ID: 101", text(found, R.id.textView_deviceId));

        // A name that is only a space is listed and notified as "Unnamed beacon".
        SimulatedAnt.add(Kind.GEOCACHE, 102, " ");
        Host.idle();
        assertEquals("Unnamed beacon", name(list(screen, R.id.listView_deviceList), 1));
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the device number, 102, as its id.
        Notification notification = shadowOf(nm).getNotification(102);
        assertEquals("New Chirp in range", shadowOf(notification).getContentTitle());
        assertEquals("Found: Unnamed beacon", shadowOf(notification).getContentText());
        // The pending intent may hold a back stack. The last saved intent opens details for device
        // 102.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(ChirpDetailsActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        assertEquals(102, opens[opens.length - 1].getIntExtra("deviceId", 0));

        found = Host.startedActivity();
        found.findViewById(R.id.button_details).performClick();
        Intent details = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(ChirpDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(102, details.getIntExtra("deviceId", 0));

        // A second click on the switch stops the service and empties the list of beacons in range.
        AntSensorsTest.actionBarSwitch(screen).performClick();
        Host.idle();
        assertFalse(ChirpService.isRunning());
        assertEquals(0, list(screen, R.id.listView_deviceList).getCount());
    }

    /** A tapped beacon's details are read (a visit counted) and lead to navigation; it comes back as last found. */
    @Test
    public void detailsDownloadTheBeaconNavigateToItAndComeBackAsTheLastFound() {
        beacon(101, "Trailhead", SimulatedAnt.NO_PIN);
        ChirpActivity screen = scanning();
        ChirpDetailsActivity details = details(screen, R.id.listView_deviceList, 0);
        assertEquals("Trailhead", text(details, R.id.textView_IdentificationString));
        // 7101 is 7000 plus device 101, the serial set by beacon().
        assertEquals("7101", text(details, R.id.textView_serialNum));
        assertEquals("N 45.50000", text(details, R.id.textView_Latitude));
        assertEquals("W 122.60000", text(details, R.id.textView_Longitude));
        assertEquals("Under the bridge", text(details, R.id.textView_HintString));
        // The beacon's visit count is not set by beacon(), yet one download shows 1.
        assertEquals("1", text(details, R.id.textView_NumberOfVisits));
        assertEquals(101, (int) AntSensorSettings.ChirpDeviceIdSetting.get(details));

        // Navigate starts navigation with a Place built from the downloaded position.
        details.findViewById(R.id.button_navigate).performClick();
        Intent navigate = shadowOf(details).getNextStartedActivity();
        assertEquals(NavigationLaunchActivity.class.getName(), navigate.getComponent().getClassName());
        Place destination = Place.getFromIntent(navigate);
        assertEquals(45.5, destination.getLat(), 1e-6);
        assertEquals(-122.6, destination.getLon(), 1e-6);

        // Going back reports CHIRP_DETAILS_RESULT_CLOSE, and the Chirp screen then lists the
        // beacon among the found ones.
        back(screen, details);
        assertEquals(ChirpFragment.CHIRP_DETAILS_RESULT_CLOSE, shadowOf(details).getResultCode());
        assertEquals("Trailhead", name(list(screen, R.id.listView_foundDeviceList), 0));
    }

    /** Types the text into the field, replacing what it held. */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses Program on the details screen, passes the PIN check and starts the program screen it asks for. */
    static ChirpProgramActivity program(ChirpDetailsActivity details, String pin) {
        // Program first opens a PIN dialog. Only after the right PIN does details start the
        // program form for a result.
        details.findViewById(R.id.button_program_chirp).performClick();
        AlertDialog check = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText typed = (EditText) check.findViewById(R.id.pin);
        // A wrong PIN keeps the positive button disabled. Typing the given PIN enables it, and the
        // click goes through.
        typed.setText("11111");
        assertFalse(check.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        typed.setText(pin);
        check.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        return Host.launch(request.intent);
    }

    /** Program asks for the beacon's PIN, then the form writes name, PIN, hint, visits and position to it. */
    @Test
    public void programmingAfterThePinCheckWritesTheBeacon() {
        // For PIN 1234567 the check passes with "34567", its last five digits, and the form shows
        // those five.
        SimulatedAnt.Sensor beacon = beacon(101, "Trailhead", 1234567L);
        ChirpActivity screen = scanning();
        ChirpDetailsActivity details = details(screen, R.id.listView_deviceList, 0);
        ChirpProgramActivity form = program(details, "34567");
        assertEquals("Trailhead", text(form, R.id.editText_IdentificationString));
        assertEquals("34567", text(form, R.id.editText_PIN));
        assertEquals("1", text(form, R.id.editText_NumberOfVisits));

        type(form, R.id.editText_IdentificationString, "Summit");
        type(form, R.id.editText_PIN, "24680");
        type(form, R.id.editText_HintString, "Behind the cairn");
        type(form, R.id.editText_NumberOfVisits, "5");
        // Program writes every field of the form. The position, not shown in the form, keeps the
        // beacon's 45.5, -122.6.
        form.findViewById(R.id.button_program).performClick();
        Host.idle();
        ProgrammableGeocacheDeviceData memory = beacon.getGeocacheData().programmableData;
        assertEquals("Summit", memory.identificationString);
        assertEquals("Behind the cairn", memory.hintString);
        assertEquals(24680L, (long) memory.PIN);
        assertEquals(5, (int) memory.numberOfVisits);
        assertEquals(45.5, memory.latitude.doubleValue(), 1e-5);
        assertEquals(-122.6, memory.longitude.doubleValue(), 1e-5);

        // The form is closed with RESULT_CANCELED. The details screen still refreshes from the
        // beacon and saves the new name and PIN in settings.
        form.finish();
        shadowOf(details).receiveResult(form.getIntent(), Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals("Summit", text(details, R.id.textView_IdentificationString));
        assertEquals("Summit", AntSensorSettings.ChirpIdentificationSetting.get(details));
        assertEquals(24680L, (long) AntSensorSettings.ChirpPinSetting.get(details));
    }

    /** Programming refused for a wrong PIN is toasted; erase clears the beacon. */
    @Test
    public void eraseClearsTheBeaconAndAFailedRequestIsToasted() {
        SimulatedAnt.Sensor beacon = beacon(101, "Trailhead", 13579L);
        ChirpActivity screen = scanning();
        ChirpProgramActivity form = program(details(screen, R.id.listView_deviceList, 0), "13579");

        // Changing the beacon's PIN behind the form makes the next write be refused, so the toast
        // appears and the name stays "Trailhead".
        beacon.getGeocacheData().programmableData.PIN = 99999L;
        form.findViewById(R.id.button_program).performClick();
        Host.idle();
        assertEquals("Programming failed: wrong PIN.", ShadowToast.getTextOfLatestToast());
        assertEquals("Trailhead", beacon.getGeocacheData().programmableData.identificationString);

        // With the PIN restored, erase goes through. It blanks the strings, sets NO_PIN, clears
        // the position and zeroes the visits, and empties the form.
        beacon.getGeocacheData().programmableData.PIN = 13579L;
        form.findViewById(R.id.button_erase).performClick();
        Host.idle();
        ProgrammableGeocacheDeviceData memory = beacon.getGeocacheData().programmableData;
        assertEquals("", memory.identificationString);
        assertEquals("", memory.hintString);
        assertEquals(SimulatedAnt.NO_PIN, (long) memory.PIN);
        assertEquals(null, memory.latitude);
        assertEquals(0, (int) memory.numberOfVisits);
        assertEquals("", text(form, R.id.editText_IdentificationString));
    }

    /**
     * The form keeps what it shows: an unedited long PIN stays whole, a cleared visit count is 0, no time follows an
     * erase; a result that comes after the form is left is dropped.
     */
    @Test
    public void theFormWritesWhatItShowsAndALateResultIsDropped() {
        SimulatedAnt.Sensor beacon = beacon(101, "Trailhead", 1234567L);
        ChirpActivity screen = scanning();
        ChirpProgramActivity form = program(details(screen, R.id.listView_deviceList, 0), "34567");
        // An empty visit count is written as 0, not rejected.
        type(form, R.id.editText_NumberOfVisits, "");
        form.findViewById(R.id.button_program).performClick();
        Host.idle();
        ProgrammableGeocacheDeviceData memory = beacon.getGeocacheData().programmableData;
        // The form showed only "34567" but was not edited, so the whole PIN 1234567 is written
        // back.
        assertEquals(1234567L, (long) memory.PIN);
        assertEquals(0, (int) memory.numberOfVisits);

        // Erasing and then programming at once writes no last-visit time.
        form.findViewById(R.id.button_erase).performClick();
        Host.idle();
        form.findViewById(R.id.button_program).performClick();
        Host.idle();
        assertEquals(null, memory.lastVisitTimestamp);

        // The form's fragment is removed before the write's reply is handled. The reply is
        // dropped, but the assertion shows the beacon was still written.
        type(form, R.id.editText_IdentificationString, "Summit");
        form.findViewById(R.id.button_program).performClick();
        form.getFragmentManager().beginTransaction().remove(form.getFragmentManager()
                .findFragmentById(R.id.container)).commit();
        form.getFragmentManager().executePendingTransactions();
        Host.idle();
        assertEquals("Summit", memory.identificationString);
    }

    /** Details of a beacon gone out of range close with a toast; the saved one shows what was read, with no Program. */
    @Test
    public void aBeaconOutOfRangeClosesItsDetailsAndTheSavedOneShowsWhatWasRead() {
        beacon(101, "Trailhead", SimulatedAnt.NO_PIN);
        ChirpActivity screen = scanning();
        // Opening and leaving the details once saves the beacon as found, which the saved view
        // below relies on.
        back(screen, details(screen, R.id.listView_deviceList, 0));

        SimulatedAnt.remove(Kind.GEOCACHE, 101);
        Host.idle();
        // This starts details for device 101 the way a notification would. With the beacon out of
        // range, it toasts and finishes.
        ChirpDetailsActivity gone =
                Host.launch(new Intent(screen, ChirpDetailsActivity.class).putExtra("deviceId", 101));
        assertEquals("Chirp error: the Chirp is out of range.", ShadowToast.getTextOfLatestToast());
        assertTrue(gone.isFinishing());

        // The found list opens the saved copy. It stays open and shows the latitude without a
        // hemisphere letter, and Program is hidden.
        ChirpDetailsActivity saved = details(screen, R.id.listView_foundDeviceList, 0);
        assertFalse(saved.isFinishing());
        assertEquals("Trailhead", text(saved, R.id.textView_IdentificationString));
        assertEquals("45.50000", text(saved, R.id.textView_Latitude));
        assertEquals("1", text(saved, R.id.textView_NumberOfVisits));
        assertFalse(saved.findViewById(R.id.button_program_chirp).isShown());
    }

    /** A token asked for a log (as the logging screen asks) comes back with the serial; a wrong serial is an error. */
    @Test
    public void aTokenIsAskedForTheLogAndCarriesTheBeaconsSerial() {
        SimulatedAnt.Sensor beacon = beacon(101, "Trailhead", SimulatedAnt.NO_PIN);
        // The token is computed from this auth key. SimulatedAnt.authToken below uses the same
        // key, nonce and serial to build the expected value.
        beacon.setAuthKey(0x5eedL);
        ChirpActivity screen = scanning();
        details(screen, R.id.listView_deviceList, 0);
        // This collects the app's TOKEN and CHIRP ERROR broadcasts so the answers can be read
        // after each request.
        Map<String, Object> answers = AntSensorsTest.listen("TOKEN", "CHIRP ERROR");

        Intent ask = new Intent(screen, ChirpService.class).setAction("TOKEN");
        // Device 101 has serial 7101, so this request matches the beacon.
        ask.putExtra("AUTH_DEVICE_ID", 101).putExtra("AUTH_NONCE", 4242).putExtra("AUTH_SERIAL_NUM", 7101L);
        screen.startService(ask);
        Host.idle();
        assertEquals(SimulatedAnt.authToken(0x5eedL, 4242, 7101L), answers.get("TOKEN"));

        // A serial of 7102 does not match beacon 101, so the service answers with FAIL_BAD_PARAMS
        // instead of a token.
        ask.putExtra("AUTH_SERIAL_NUM", 7102L);
        screen.startService(ask);
        Host.idle();
        assertEquals("FAIL_BAD_PARAMS", answers.get("CHIRP ERROR"));
    }
}
