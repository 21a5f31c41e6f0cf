/*
 * Runs a home-screen widget in which each instance shows one quick setting and changes it when
 * tapped. Each widget's chosen setting type is stored in a preferences file tied to the active
 * profile. updateAllWidgets reads that type for every instance, resolves it to a WidgetOption,
 * paints the icons into RemoteViews and attaches a broadcast PendingIntent carrying the option's
 * action. A tap comes back through onReceive, which picks the handler by action. Handlers toggle a
 * map or system setting, or open a dialog activity, and most then repaint every instance. Deleting
 * a widget removes its stored type from the active profile's file.
 */
package com.garmin.android.apps.outdoor.appwidgets;

import android.app.PendingIntent;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.map.MapSettings;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.views.widget.settings.Refresh;
import com.garmin.android.apps.outdoor.views.widget.settings.ScreenBrightnessDialog;
import com.garmin.android.apps.outdoor.views.widget.settings.ScreenTimeoutDialog;

public class SettingsWidgetProvider extends AppWidgetProvider {

    /**
     * Ties a setting type id to its title string, icon drawable and the broadcast action sent when
     * the widget is tapped.
     */
    public static class WidgetOption {
        public int mTypeId;
        public int mTitleId;
        public int mIcon;
        public String mAction;

        WidgetOption(int id, int titleId, int icon, String action) {
            mTypeId = id;
            mTitleId = titleId;
            mIcon = icon;
            mAction = action;
        }
    }

    /**
     * The widget ID is appended to form each key, so the stored type of widget 17 lives under this
     * prefix followed by "17".
     */
    public static final String SETTINGS_WIDGET_PREF_INDEX = "com.garmin.android.apps.outdoor.pref.SETTINGS_WIDGET_PREF_INDEX";

    /**
     * TYPE_INVALID is the default when no type is stored for a widget, and it leads to the
     * placeholder option.
     */
    public static final int TYPE_INVALID = 0;
    public static final int TYPE_MAP_ORIENTATION = 1;
    public static final int TYPE_SCREEN_BRIGHTNESS = 2;
    public static final int TYPE_COLOR_MODE = 3;
    public static final int TYPE_SCREEN_ORIENTATION_LOCK = 4;
    public static final int TYPE_SCREEN_TIMEOUT = 5;

    public static final String TAG = "com.garmin.android.apps.outdoor.appwidgets.SettingsWidgetProvider";
    public static final String SETTINGS_WIDGET_SHARED_PREF = "com.garmin.android.apps.outdoor.pref.SETTINGS_WIDGET_SHARED_PREF";
    
    // Intent actions
    public static final String ACTION_SET_WIDGET = "com.garmin.android.apps.outdoor.action.ACTION_SETTINGS_WIDGET_SET_WIDGET";
    public static final String ACTION_MAP_ORIENTATION_CLICK = "com.garmin.android.apps.outdoor.action.ACTION_SETTINGS_WIDGET_MAP_ORIENTATION_CLICK";
    public static final String ACTION_COLOR_MODE_CLICK = "com.garmin.android.apps.outdoor.action.ACTION_SETTINGS_WIDGET_COLOR_MODE_CLICK";
    public static final String ACTION_SCREEN_ORIENTATION_LOCK_CLICK = "com.garmin.android.apps.outdoor.action.ACTION_SETTINGS_WIDGET_SCREEN_ORIENTATION_LOCK_CLICK";
    public static final String ACTION_SCREEN_TIMEOUT_CLICK = "com.garmin.android.apps.outdoor.action.ACTION_SETTINGS_WIDGET_SCREEN_TIMEOUT_CLICK";
    public static final String ACTION_SCREEN_BRIGHTNESS_CLICK = "com.garmin.android.apps.outdoor.action.ACTION_SETTINGS_WIDGET_SCREEN_BRIGHTNESS_CLICK";

    /**
     * Lists the types that resolve to a real option; any other type id, including the map
     * orientation, color mode and timeout ids, gets the placeholder.
     */
    public static final WidgetOption[] WIDGET_OPTIONS = new WidgetOption[] {
        new WidgetOption(TYPE_SCREEN_BRIGHTNESS, R.string.screen_brightness, R.drawable.widget_icons_screen_brightness, ACTION_SCREEN_BRIGHTNESS_CLICK),
        new WidgetOption(TYPE_SCREEN_ORIENTATION_LOCK, R.string.screen_orientation_lock, R.drawable.widget_icons_screen_oreintation_unlocked, ACTION_SCREEN_ORIENTATION_LOCK_CLICK),
    };
    
    /**
     * Does a linear search and returns the first match; when nothing matches it builds a fresh
     * placeholder whose action is ACTION_SET_WIDGET, so tapping that widget only logs a warning.
     */
    private WidgetOption getWidgetOptionFromTypeId(int id) {
        for (WidgetOption option : WIDGET_OPTIONS) {
            if (option.mTypeId == id) {
                return option;
            }
        }
        
        return new WidgetOption(TYPE_INVALID, R.string.small_panel_title_none, R.drawable.ic_menu_close_clear_cancel, SettingsWidgetProvider.ACTION_SET_WIDGET);
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Repaints every instance of this provider, not only the IDs passed in.
        updateAllWidgets(context);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Only the active profile's preference file is edited, so an entry stored for the same
        // widget under another profile stays in place.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            
            // Delete the shared preference
            SharedPreferences prefs = getProfilePreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(SETTINGS_WIDGET_PREF_INDEX + appWidgetId);
            // commit writes synchronously before the next ID is handled.
            editor.commit();
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass runs first so the standard update and delete broadcasts still reach
        // onUpdate and onDeleted before the custom actions are checked.
        super.onReceive(context, intent);

        // Repaints when the launcher returns, so icons reflect settings changed elsewhere in the
        // meantime.
        if (intent.getAction().equals("com.android.launcher.LAUNCHER_RESUMED")) {
            updateAllWidgets(context);
        } else if (intent.getAction().equals(ACTION_SET_WIDGET)) {
            // ACTION_SET_WIDGET only reaches here from the placeholder option of a widget with no
            // stored type.
            Log.w(TAG, "A setting widget was not initialized properly.");
        } else if (intent.getAction().equals(ACTION_MAP_ORIENTATION_CLICK)) {
            toggleMapOrientatin(context);
        } else if (intent.getAction().equals(ACTION_COLOR_MODE_CLICK)) {
            toggleColorMode(context);
        } else if (intent.getAction().equals(ACTION_SCREEN_ORIENTATION_LOCK_CLICK)) {
            toggleOrienationLock(context);
        } else if (intent.getAction().equals(ACTION_SCREEN_TIMEOUT_CLICK)) {
            setScreenTimeout(context);
        } else if (intent.getAction().equals(ACTION_SCREEN_BRIGHTNESS_CLICK)) {
            setScreenBrightness(context);
        }
    }

    /**
     * The file name ends in the active profile ID, for example SETTINGS_WIDGET_SHARED_PREF + "_3"
     * for profile 3, so switching profiles switches the whole set of widget choices.
     */
    private SharedPreferences getProfilePreferences(Context c) {
        ProfileManager pm = ProfileManager.instance(c);
        
        return c.getSharedPreferences(SETTINGS_WIDGET_SHARED_PREF + "_" + pm.getActiveProfileId(), Context.MODE_PRIVATE);
    } 
   
    private void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, SettingsWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
        
        for (int id : widgetIds) {
            SharedPreferences prefs = getProfilePreferences(context);
            int typeId = prefs.getInt(SETTINGS_WIDGET_PREF_INDEX + id, TYPE_INVALID);
            WidgetOption option = getWidgetOptionFromTypeId(typeId);
            
            Intent intent = new Intent(context, SettingsWidgetProvider.class);
            intent.setAction(option.mAction);
            
            // Request code 0 and flags 0 mean that intents with the same action and component
            // share one PendingIntent, so widgets showing the same option reuse it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.settings_widget);
            // Painting and the click handler go into the same RemoteViews, and updateAppWidget
            // then replaces that widget's whole view with it.
            paintWidget(context, option, views, id);
            views.setOnClickPendingIntent(R.id.settings_widget_container, pendingIntent);
    
            appWidgetManager.updateAppWidget(id, views);
        }
        
    }
    
    /**
     * Chooses what to draw by type: map orientation sets the main icon plus a subicon, color mode
     * and orientation lock read live system state, and the other types draw the option's static
     * icon.
     */
    public void paintWidget(Context context, WidgetOption option, RemoteViews views, int id) {

        switch (option.mTypeId) {
        case TYPE_MAP_ORIENTATION:
            views.setImageViewResource(R.id.settings_widget_icon, option.mIcon);
            paintMapOrientation(context, views, MapSettings.Orientation.get(context));
            break;
        case TYPE_COLOR_MODE:
            UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
            paintColorMode(views, uiModeManager.getNightMode());
            break;
        case TYPE_SCREEN_ORIENTATION_LOCK:
            paintToggleScreenOrientation(context, views);
            break;
        case TYPE_SCREEN_TIMEOUT:
            views.setImageViewResource(R.id.settings_widget_icon, option.mIcon);
            break;
        case TYPE_SCREEN_BRIGHTNESS:
            views.setImageViewResource(R.id.settings_widget_icon, option.mIcon);
            break;
        default:
            Log.d(TAG, "widgetId " + id + "not recognized");
            views.setImageViewResource(R.id.settings_widget_icon, option.mIcon);
        }
    }
    
    /**
     * Setting 0 shows the compass, 1 the heading arrow and 2 the car; any other value leaves the
     * subicon as the layout had it.
     */
    private void paintMapOrientation(Context context, RemoteViews views, int setting) {
        switch (setting) {
        case 0:
            views.setImageViewResource(R.id.settings_widget_subicon, R.drawable.icon_compass);
            break;
        case 1:
            views.setImageViewResource(R.id.settings_widget_subicon, R.drawable.heading_arrow);
            break;
        case 2:
            views.setImageViewResource(R.id.settings_widget_subicon, R.drawable.d_wpt_car);
            break;
        }
    }

    /**
     * Auto shows sun and moon, off shows the sun and on shows the moon; any other night mode
     * leaves the icon unchanged.
     */
    private void paintColorMode(RemoteViews views, int setting) {
        switch (setting) {
        case UiModeManager.MODE_NIGHT_AUTO:
            views.setImageViewResource(R.id.settings_widget_icon, R.drawable.icon_sun_moon);
            break;
        case UiModeManager.MODE_NIGHT_NO:
            views.setImageViewResource(R.id.settings_widget_icon, R.drawable.dashboard_rec_sun);
            break;
        case UiModeManager.MODE_NIGHT_YES:
            views.setImageViewResource(R.id.settings_widget_icon, R.drawable.icon_moon);
        }
    }

    private void paintToggleScreenOrientation(Context context, RemoteViews views) {
        try {
            // An ACCELEROMETER_ROTATION value of 1 means auto-rotate is on, which is drawn as
            // unlocked; every other value is drawn as locked.
            if (1 == Settings.System.getInt(context.getContentResolver(), 
                    Settings.System.ACCELEROMETER_ROTATION)) {
                views.setImageViewResource(R.id.settings_widget_icon, R.drawable.widget_icons_screen_oreintation_unlocked);
            } else {
                views.setImageViewResource(R.id.settings_widget_icon, R.drawable.widget_icons_screen_oreintation_locked);
            }
        } catch (Settings.SettingNotFoundException e) {
            // Setting unavailable; the icon is left unchanged.
        }
    }
    
    private void paintScreenTimeout(Context context, RemoteViews views) {
        try {
            // SCREEN_OFF_TIMEOUT is in milliseconds.
            int timeout = Settings.System.getInt(context.getContentResolver(), 
                    Settings.System.SCREEN_OFF_TIMEOUT);
            String label;
            
            // -1 and Integer.MAX_VALUE both count as never timing out.
            if (-1 == timeout || Integer.MAX_VALUE == timeout) {
                label = "Stay On"; // TODO: stringize
            } else {
                // The value is shown in whole seconds with truncation, so 30000 becomes "30" and
                // 1500 becomes "1".
                label = Integer.toString(timeout / 1000);
            }
            
            views.setTextViewText(R.id.settings_widget_subiconlabel, label);
            
        } catch (Settings.SettingNotFoundException e) {
            // Setting unavailable; the label is left unchanged.
        }
    }
    
    private void toggleMapOrientatin(Context context) {
        int orientation = MapSettings.Orientation.get(context);
        // Steps through orientations 0 → 1 → 2 → 0; from 2 the increment reaches 3, which wraps
        // back to 0.
        orientation++;
        if (orientation == 3)
            orientation = 0;
        MapSettings.Orientation.set(context, orientation);
        // Repaints the subicon before the Refresh activity starts.
        updateAllWidgets(context); 
        
        // Start the Refresh activity so the map picks up the new orientation.
        Intent refresh = new Intent(context, Refresh.class);
        // NEW_TASK is required because a broadcast receiver context has no task to start an
        // activity in.
        refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(refresh);
    }

    private void toggleColorMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
        
        // Cycles auto → off → on → auto; any other mode is left unchanged.
        switch (uiModeManager.getNightMode()) {
        case UiModeManager.MODE_NIGHT_AUTO:
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
            break;
        case UiModeManager.MODE_NIGHT_NO:
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
            break;
        case UiModeManager.MODE_NIGHT_YES:
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_AUTO);
        }
    }
    
    private void toggleOrienationLock(Context context) {
        try {
            // When auto-rotate is on, the current display rotation is saved to USER_ROTATION
            // before auto-rotate is turned off, so the lock holds the screen at its present
            // rotation.
            if (1 == Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION)) {
                // Lock to the current rotation before turning auto-rotation off.
                WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                Settings.System.putInt(context.getContentResolver(), 
                        Settings.System.USER_ROTATION, windowManager.getDefaultDisplay().getRotation());
                Settings.System.putInt(context.getContentResolver(), 
                        Settings.System.ACCELEROMETER_ROTATION, 0);
            } else {
                Settings.System.putInt(context.getContentResolver(), 
                        Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        } catch (Settings.SettingNotFoundException e) {
            // Setting unavailable; nothing is changed.
        } 
        
        // Runs whether or not the setting could be read, so the widgets always get a repaint.
        updateAllWidgets(context);
    }

    private void setScreenBrightness(Context context) {
        Intent intent = new Intent(context, ScreenBrightnessDialog.class);
        // NEW_TASK is needed for the same reason as for the Refresh activity: this runs from a
        // receiver context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    private void setScreenTimeout(Context context) {
        Intent intent = new Intent(context, ScreenTimeoutDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The repaint runs right after the dialog is launched, before any choice is made in it.
        updateAllWidgets(context);
    }
}
