package com.garmin.android.apps.outdoor.appwidgets;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.SparseArray;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.tripcomputer.IPanelCellView;
import com.garmin.android.apps.outdoor.tripcomputer.IPanelCellView.PanelSize;
import com.garmin.android.apps.outdoor.tripcomputer.PanelViewFactory;
import com.garmin.android.apps.outdoor.tripcomputer.PanelWidgetView;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell.PanelType;

/**
 * Service that keeps trip computer app widgets updated and persists their state per profile.
 */
public class TripComputerWidgetService extends Service {
    // TripComputerWidget Intent Share Constants
    public static final String ACTION_WIDGET_UPDATE_START = "com.garmin.android.apps.outdoor.action.WIDGET_UPDATE_START";
    public static final String ACTION_WIDGET_UPDATE_STOP = "com.garmin.android.apps.outdoor.action.WIDGET_UPDATE_STOP";
    public static final String ACTION_WIDGET_ADD = "com.garmin.android.apps.outdoor.action.WIDGET_ADD";
    public static final String ACTION_WIDGET_REMOVE = "com.garmin.android.apps.outdoor.action.WIDGET_REMOVE";
    public static final String ACTION_WIDGET_RESIZE = "com.garmin.android.apps.outdoor.action.WIDGET_RESIZE";
    public static final String ACTION_WIDGET_DUPLICATED = "com.garmin.android.apps.outdoor.action.WIDGET_DUPLICATED";

    // extras for ACTION_WIDGET_ADD, ACTION_WIDGET_REMOVE and ACTION_WIDGET_RESIZE
    public static final String EXTRA_PANEL_TYPE = "PanelType";
    public static final String EXTRA_PANEL_WIDTH = "PanelWidth";
    public static final String EXTRA_PANEL_HEIGHT = "PanelHeight";
    public static final String EXTRA_APPWIDGET_ID = "AppWidgetId";

    // extras for ACTION_WIDGET_DUPLICATED
    public static final String EXTRA_DUPLICATE_ORIGINAL_PROFILE_ID = "OriginalProfileId";
    public static final String EXTRA_DUPLICATE_ORIGINAL_APPWIDGET_ID = "OriginalAppWidgetId";
    public static final String EXTRA_DUPLICATE_NEW_PROFILE_ID = "NewProfileId";
    public static final String EXTRA_DUPLICATE_NEW_APPWIDGET_ID = "NewAppWidgetId";

    // Persistence keys and key constants
    private static final String TRIPCOMPUTER_WIDGET_PREFS = "tripcomputer_widgets";
    /**
     * Stored layout: num_widgets holds a count N, and entries 0..N-1 are kept as widget_id_i,
     * widget_type_i and widget_size_i. Type and size are enum ordinals, so reordering PanelType or
     * PanelSize changes what saved values mean.
     */
    private static final String NUM_WIDGETS = "num_widgets";
    private static final String WIDGET_ID_PREFIX = "widget_id_";
    private static final String WIDGET_TYPE_PREFIX = "widget_type_";
    private static final String WIDGET_SIZE_PREFIX = "widget_size_";

    // Service state
    private SparseArray<PanelWidgetView> mWidgets;
    /**
     * True between start() and stop(). mWidgets stays loaded after stop(), and the next start()
     * reuses it without reloading.
     */
    private boolean mServiceRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            //Android will pass a null intent if it restarts the service from scratch.  It's safe to assume we want it
            // running if that happens
            start();
        } else {
            String action = intent.getAction();
            if (action.equals(ACTION_WIDGET_UPDATE_START)) {
                // Tells this service to start handling widget updates
                start();
            } else if (action.equals(ACTION_WIDGET_UPDATE_STOP)) {
                // Tells this service to stop handling widget updates
                stop();
            } else if (action.equals(ACTION_WIDGET_ADD)) {
                // Tell this service to register a trip computer widget for updates
                int appWidgetId = intent.getIntExtra(EXTRA_APPWIDGET_ID, -1);
                // The extra holds a PanelType ordinal, and a missing extra gives EMPTY_PANEL. New
                // widgets always begin as SMALL_PANEL until a resize arrives.
                PanelCell.PanelType type = PanelCell.PanelType.values()[intent.getIntExtra(EXTRA_PANEL_TYPE
                        , PanelCell.PanelType.EMPTY_PANEL.ordinal())];
                PanelSize size = IPanelCellView.PanelSize.SMALL_PANEL;
                start(appWidgetId, type, size);
            } else if (action.equals(ACTION_WIDGET_REMOVE)) {
                // Tell this service to remove a trip computer widget so it won't be updated
                if (!mServiceRunning) {
                    //just in case widget updates aren't started, make sure the data structure is loaded
                    start();
                }

                // -1 is never a key in mWidgets, so a missing id removes nothing, but the state is
                // still rewritten.
                int appWidgetId = intent.getIntExtra(EXTRA_APPWIDGET_ID, -1);
                PanelWidgetView pwv = mWidgets.get(appWidgetId);
                if (pwv != null) {
                    pwv.disableUpdates();

                    mWidgets.delete(appWidgetId);
                }

                //flush to shared prefs
                saveWidgetState();

            } else if (action.equals(ACTION_WIDGET_RESIZE)) {
                // Tell this service that an existing trip computer widget has been resized
                int appWidgetId = intent.getIntExtra(EXTRA_APPWIDGET_ID, -1);
                int width = intent.getIntExtra(EXTRA_PANEL_WIDTH, -1);
                int height = intent.getIntExtra(EXTRA_PANEL_HEIGHT, -1);
                // based on new size of widget, we may change to small, big, or huge view
                if(appWidgetId != -1 && width != -1 && height != -1) {
                    // For example, 4x2 or larger gives HUGE_PANEL, 3x2 gives BIG_PANEL, and 4x1 or
                    // 2x3 gives SMALL_PANEL.
                    if(width >= 4 && height >= 2) {
                        updateWidgetSize(appWidgetId, PanelSize.HUGE_PANEL);
                    } else if(width >= 3 && height >= 2) {
                        updateWidgetSize(appWidgetId, PanelSize.BIG_PANEL);
                    } else {
                        updateWidgetSize(appWidgetId, PanelSize.SMALL_PANEL);
                    }

                }
            } else if(action.equals(ACTION_WIDGET_DUPLICATED)) {
                // Tell this service that a widget of a profile was duplicated; register the copy under its new id
                long originalProfileId = intent.getLongExtra(EXTRA_DUPLICATE_ORIGINAL_PROFILE_ID, -1);
                long newProfileId = intent.getLongExtra(EXTRA_DUPLICATE_NEW_PROFILE_ID, -1);
                long originalAppWidgetId = intent.getLongExtra(EXTRA_DUPLICATE_ORIGINAL_APPWIDGET_ID, -1);
                long newAppWidgetId = intent.getLongExtra(EXTRA_DUPLICATE_NEW_APPWIDGET_ID, -1);

                // The ids travel as long extras. If any is missing the request is dropped.
                if(originalProfileId == -1 || newProfileId == -1 || originalAppWidgetId == -1
                                || newAppWidgetId == -1) {
                    return Service.START_STICKY;
                }

                Context c = OutdoorApplication.getAppContext();
                // Reads the original profile's prefs, not the active one's, to find the source
                // widget's type and size.
                SharedPreferences prefs = getProfilePreferences(c, originalProfileId);
                int numWidgets = prefs.getInt(NUM_WIDGETS, 0);

                for (int i = 0; i < numWidgets; i++) {
                    int appWidgetId = prefs.getInt(WIDGET_ID_PREFIX + i, -1);
                    int type = prefs.getInt(WIDGET_TYPE_PREFIX + i, PanelCell.PanelType.EMPTY_PANEL.ordinal());
                    int size = prefs.getInt(WIDGET_SIZE_PREFIX + i, PanelSize.SMALL_PANEL.ordinal());

                    if(appWidgetId == originalAppWidgetId) {
                        try {
                            PanelCell.PanelType pt = PanelType.values()[type];
                            PanelSize ps = PanelSize.values()[size];
                            // The cast keeps the low 32 bits of the id. start() saves into the
                            // active profile's prefs.
                            if (newProfileId == ProfileManager.instance(c).getActiveProfileId()) {
                                start((int) newAppWidgetId, pt, ps);
                            } else {
                                SharedPreferences newPrefs = getProfilePreferences(c, newProfileId);
                                int newCount = newPrefs.getInt(NUM_WIDGETS, 0);
                                newPrefs.edit().putInt(WIDGET_ID_PREFIX + newCount, (int) newAppWidgetId)
                                        .putInt(WIDGET_TYPE_PREFIX + newCount, pt.ordinal())
                                        .putInt(WIDGET_SIZE_PREFIX + newCount, ps.ordinal())
                                        .putInt(NUM_WIDGETS, newCount + 1).commit();
                            }
                            // Stops at the first entry with a matching id.
                            return Service.START_STICKY;
                        } catch (IndexOutOfBoundsException e) {
                            //stored type or size is unknown; being unable to load it isn't a fatal error
                        }
                    }
                }
            }
        }

        return Service.START_STICKY;
    }

    /**
     * Starts widget updates, loading the widget state if it isn't loaded yet.
     */
    public void start() {
        // Repeated calls while running do nothing.
        if (!mServiceRunning) {
            mServiceRunning = true;

            // State is loaded only while mWidgets is null. stop() keeps it, so a later start()
            // reuses the same views.
            if (mWidgets == null) {
                loadWidgetState();
            }
        }
    }

    /**
     * Tell this service to attach a trip computer widget for updates
     *
     * @param appWidgetId The app widget id of the trip computer widget
     * @param type        The type of the trip computer widget
     * @param size        The size of the trip computer widget
     */
    public void start(int appWidgetId, PanelCell.PanelType type, PanelSize size) {
        // Makes sure mWidgets is loaded before it is looked up below.
        if (!mServiceRunning) {
            start();
        }

        if (appWidgetId != -1) {
            Context c = OutdoorApplication.getAppContext();

            // An id that is already registered keeps its existing type and size. Nothing is
            // replaced or saved.
            if (mWidgets.indexOfKey(appWidgetId) < 0) {
                //If this widget isn't registered yet, load it up now
                PanelWidgetView pwv = PanelViewFactory.getWidgetView(c, type, size, appWidgetId);
                // SparseArray keeps keys sorted even if ids arrive out of order.
                mWidgets.append(appWidgetId, pwv);
                pwv.enableUpdates();

                //flush to shared prefs
                saveWidgetState();
            }
        }
    }

    /**
     * Stops trip computer widget updates.
     */
    public void stop() {
        if (mServiceRunning) {
            mServiceRunning = false;
            for (int i = 0; i < mWidgets.size(); i++) {
                PanelWidgetView pwv = mWidgets.valueAt(i);
                pwv.disableUpdates();
            }
        }

        // Called even when updates were already stopped.
        stopSelf();
    }


    /**
     * Reloads trip computer widget state from shared prefs
     */
    public void loadWidgetState() {
        // Builds a new array and replaces any previous one. In this class it is only called while
        // mWidgets is null.
        mWidgets = new SparseArray<>();
        Context c = OutdoorApplication.getAppContext();
        // Uses the active profile's prefs, so the active profile decides which widgets get loaded.
        SharedPreferences prefs = getProfilePreferences(c);
        int numWidgets = prefs.getInt(NUM_WIDGETS, 0);

        for (int i = 0; i < numWidgets; i++) {
            int appWidgetId = prefs.getInt(WIDGET_ID_PREFIX + i, -1);
            int type = prefs.getInt(WIDGET_TYPE_PREFIX + i, PanelCell.PanelType.EMPTY_PANEL.ordinal());
            int size = prefs.getInt(WIDGET_SIZE_PREFIX + i, PanelSize.SMALL_PANEL.ordinal());

            // Entries with id -1 are skipped, but their index still counts toward num_widgets.
            if (appWidgetId != -1) {
                try {
                    PanelCell.PanelType pt = PanelType.values()[type];
                    PanelSize ps = PanelSize.values()[size];

                    PanelWidgetView pwv = PanelViewFactory.getWidgetView(c, pt, ps, appWidgetId);

                    // If an id appears twice in prefs, the later entry's view replaces the earlier
                    // one.
                    mWidgets.put(appWidgetId, pwv);
                    pwv.enableUpdates();
                } catch (IndexOutOfBoundsException e) {
                    //stored type or size is unknown; being unable to load it isn't a fatal error
                }
            }
        }
    }


    /**
     * Saves trip computer widget state to shared prefs
     */
    public void saveWidgetState() {
        Context c = OutdoorApplication.getAppContext();
        SharedPreferences prefs = getProfilePreferences(c);
        SharedPreferences.Editor editor = prefs.edit();

        // With nothing loaded, only the count is reset. Any other keys stay, but loading reads
        // only the first num_widgets entries.
        if (mWidgets == null) {
            editor.putInt(NUM_WIDGETS, 0);
            editor.commit();
        } else {
            // Clearing first keeps entries past the new count from lingering. For example, going
            // from 3 widgets to 2 drops every widget_*_2 key.
            editor.clear();

            editor.putInt(NUM_WIDGETS, mWidgets.size());

            for (int i = 0; i < mWidgets.size(); i++) {
                // Indices follow SparseArray key order, which is ascending app widget id, not
                // insertion order.
                editor.putInt(WIDGET_ID_PREFIX + i, mWidgets.keyAt(i));
                editor.putInt(WIDGET_TYPE_PREFIX + i, mWidgets.valueAt(i).getType().ordinal());
                editor.putInt(WIDGET_SIZE_PREFIX + i, mWidgets.valueAt(i).getSize().ordinal());
            }

            // commit() writes synchronously before returning.
            editor.commit();
        }
    }

    /**
     * Gets the active profile's shared preferences
     *
     * @param c Service context used to query the shared prefs
     * @return SharedPreferences
     */
    private SharedPreferences getProfilePreferences(Context c) {
        ProfileManager pm = ProfileManager.instance(c);
        return getProfilePreferences(c, pm.getActiveProfileId());
    }

    /**
     * Gets a profile's shared preferences
     *
     * @param c Service context used to query the shared prefs
     * @param profileId The profile ID whose shared prefs should be returned
     */
    private SharedPreferences getProfilePreferences(Context c, long profileId) {

        // One prefs file per profile. For example, profile 7 uses tripcomputer_widgets_7.
        return c.getSharedPreferences(TRIPCOMPUTER_WIDGET_PREFS + "_" + profileId,
                Context.MODE_PRIVATE);
    }

    /**
     * Updates the size of a widget identified by appWidgetId to the specified size.  Used during
     * resize events when a widget is switched between small, big or huge
     *
     * @param appWidgetId The system ID of the widget to try to update
     * @param size        The size of the widget
     */
    private void updateWidgetSize(int appWidgetId, PanelSize size) {

        // A resize can arrive before start(). In that case updates are started here, so a
        // later stop() disables them.
        if (mWidgets == null) {
            start();
        }

        // Unknown ids are ignored, but the state is still saved.
        if (mWidgets.indexOfKey(appWidgetId) >= 0) {
            PanelWidgetView pwv = mWidgets.get(appWidgetId);

            pwv.setSize(size);
            pwv.updateView();
        }

        //flush to shared prefs
        saveWidgetState();
    }
}
