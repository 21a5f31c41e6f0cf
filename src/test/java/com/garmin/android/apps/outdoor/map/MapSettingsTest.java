package com.garmin.android.apps.outdoor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.dashboards.NoneDashboard;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.gal.objs.Map;
import com.garmin.android.gal.objs.MapInfoResultList;
import com.garmin.android.gal.objs.MapState;
import com.garmin.android.gal.service.ServiceManager;
import com.garmin.android.gal.widget.MapView;

import garminos.Engine;

@RunWith(RobolectricTestRunner.class)
public class MapSettingsTest {

    /** What a preference's dialog or switch does with the user's choice. */
    private static void choose(Preference preference, Object value) {
        // A listener that returns false leaves the stored value unchanged, as a real preference
        // dialog would.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            // Any preference that is neither list kind is cast to TwoStatePreference, so value
            // must be a String, a Set<String> or a Boolean to match.
            if (preference instanceof ListPreference) {
                ((ListPreference) preference).setValue((String) value);
            } else if (preference instanceof MultiSelectListPreference) {
                ((MultiSelectListPreference) preference).setValues((java.util.Set<String>) value);
            } else {
                ((TwoStatePreference) preference).setChecked((Boolean) value);
            }
        }
    }

    private static PreferenceFragment settings(AbstractFragmentActivity activity) {
        // Both settings activities are expected to show a PreferenceFragment as their current
        // fragment.
        return (PreferenceFragment) activity.getCurrentFragment();
    }

    @Test
    public void settingsChosenFromTheMapMenuAreReadBackByTheMap() {
        NavigationMapActivity map = NavigationMapActivityTest.startMap();
        // Picking the menu item starts the settings activity, which Host then reports as the last
        // one started.
        shadowOf(map).clickMenuItem(R.id.setup_map);
        AbstractFragmentActivity setup = (AbstractFragmentActivity) Host.startedActivity();
        assertTrue(setup instanceof MapSettingsActivity);
        PreferenceFragment fragment = settings(setup);
        // The value "1" has the entry "Track Up", as checked below, and the map later reports
        // track-up orientation.
        choose(fragment.findPreference(setup.getString(R.string.key_map_orientation)), "1");
        choose(fragment.findPreference(setup.getString(R.string.key_map_detail)), "-1");
        // The layer set {"0","2","4"} is expected to become the engine mask made by ORing the
        // terrain, track log and waypoint flags.
        choose(fragment.findPreference(setup.getString(R.string.key_map_layers)),
                new HashSet<String>(Arrays.asList("0", "2", "4")));
        choose(fragment.findPreference(setup.getString(R.string.key_map_auto_zoom)), false);
        choose(fragment.findPreference(setup.getString(R.string.key_map_show_zoom_button)), false);
        assertEquals("Track Up", ((ListPreference) fragment.findPreference(
                setup.getString(R.string.key_map_orientation))).getEntry());

        // The custom dashboard choice opens its own screen, whose two choices the map follows.
        ListPreference dashboard =
                (ListPreference) fragment.findPreference(setup.getString(R.string.key_map_dashboard));
        // This listener opens the custom dashboard screen instead of only storing the value.
        choose(dashboard, "Custom");
        AbstractFragmentActivity custom = (AbstractFragmentActivity) Host.startedActivity();
        assertTrue(custom instanceof MapCustomDashboardSettingsActivity);
        // The custom screen's keys come from the same string resources, so setup's getString
        // serves for them.
        choose(settings(custom).findPreference(setup.getString(R.string.key_map_nav_dashboard)), "Navigation");
        choose(settings(custom).findPreference(setup.getString(R.string.key_map_non_nav_dashboard)), "None");
        // The parent choice still holds "Custom" after the sub-screen's choices are stored.
        assertEquals("Custom", dashboard.getValue());

        // A fresh map launch reads the stored settings at start, so every choice above must
        // already be saved.
        NavigationMapActivity next = Host.launch(NavigationMapActivityTest.launcher());
        MapView view = next.getMapView();
        assertEquals(MapState.MAP_ORNT_TRK_UP, view.getMapOrientation());
        assertEquals(MapState.MAP_DETAIL_LESS, view.getMapDetail());
        assertEquals(Map.MAP_LAYER_TERRAIN | Map.MAP_LAYER_TRACK_LOG | Map.MAP_LAYER_WAYPOINTS,
                Engine.get().mapLayers());
        assertFalse(Engine.get().mapAutoZoom());
        // Turning off the zoom button hides it as GONE, so it takes no layout space.
        assertEquals(View.GONE, next.findViewById(R.id.btn_zoom_in).getVisibility());
        // "Navigation" is read back as the NUVI dashboard type, and the fragment tagged
        // "dashboard" is the NoneDashboard chosen for the non-navigation case.
        assertEquals(SettingsManager.DashboardType.NUVI, MapSettings.DashboardNavigating.get(next));
        assertTrue(next.getFragmentManager().findFragmentByTag("dashboard") instanceof NoneDashboard);
    }

    @Test
    public void mapInfoListsTheMapsEachSwitchableWithItsCopyright() throws Exception {
        Host.putFile("topo.img", "Topo US 2013\n&copy;2013 Garmin Ltd.");
        Host.putFile("lakes.img", "Lake Maps\n&copy;2013 Lake Data");
        // The files are put before start so the map service sees both.
        Host.start();
        MapInfoActivity info = Host.launch(new Intent(Host.app(), MapInfoActivity.class));
        ListView list = info.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The lake map comes first although its file was put second, and the service's list uses
        // the same index order.
        View lake = list.getChildAt(0);
        assertEquals("Lake Maps", ((TextView) lake.findViewById(R.id.mapLabel)).getText().toString());

        ((Switch) lake.findViewById(R.id.mapSwitch)).setChecked(false);
        MapInfoResultList maps = ServiceManager.getService().getMapInfo();
        assertFalse(maps.get(0).isEnabled());
        assertTrue(maps.get(1).isEnabled());

        // Tapping a row's label holder opens a dialog titled with the map name, whose message
        // shows the entity as the © sign.
        list.getChildAt(1).findViewById(R.id.mapLabelHolder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Topo US 2013", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("\u00a92013 Garmin Ltd."));
    }
}
