/*
 * Runs a started Android service that exists while the navigation engine reports an active state.
 * A static event handler, registered once through initialize, receives engine events: it starts or
 * stops the service on state changes, prompts for or triggers off-route recalculation, reports
 * route-calculation failures, plays a turn-preparation sound and opens the marine alarm screen.
 * While the service lives, it holds a partial wake lock, adds a full wake lock while USB or AC
 * power is plugged in, and keeps a foreground notification with the current guidance text and turn
 * arrow. A handler loop polls nav info once per second, refreshes that notification when the text
 * changes and sends ACTION_NAV_STATE_UPDATE as a local broadcast. The static sInstance links the
 * static handlers to the live service; it is set in onCreate and cleared in onDestroy.
 */
package com.garmin.android.apps.outdoor.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.jni.GalEventManager;
import com.garmin.android.apps.outdoor.jni.GarminOsLocationManager;
import com.garmin.android.apps.outdoor.map.NavigationMapActivity;
import com.garmin.android.apps.outdoor.nav.MarineAlarmActivity;
import com.garmin.android.apps.outdoor.nav.MarineAlarmDialogFragment.AlarmType;
import com.garmin.android.apps.outdoor.resources.ResourceManager;
import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteActivity;
import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteRecalcMode;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.EventHandler;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.NavInfo;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class NavigationService extends Service {

    /**
     * Id passed to startForeground; reusing the same id on every updateNotification call replaces
     * the one notification instead of adding more.
     */
    private final static int NOTIFICATION = 2000;
    /**
     * Action of the intent that the notification's stop button sends back to this service, matched
     * in onStartCommand. updateNotification builds that intent from the same literal text, so the
     * two must stay equal.
     */
    public final static String ACTION_STOP_NAVIGATION = "com.garmin.outdoor.STOP_NAV";
    private final static int NAV_UPDATE_RATE_MS = 1000; // 1 Hz update rate

    /**
     * The poll loop, showDialog and routeCalcDone test this for null, so their work is skipped
     * while no service instance exists.
     */
    private static NavigationService sInstance;
    private static EventHandler sEventHandler;
    /**
     * Created in onCreate and released in onDestroy. The turn-prep case reuses this one player and
     * relies on the completion listener resetting it to idle, so that setDataSource can be called
     * again for the next sound.
     */
    private static MediaPlayer mMediaPlayer;

    /**
     * Kept across updateNotification calls, so the status bar layout is wrapped in a RemoteViews
     * only once per service instance.
     */
    private RemoteViews mRemoteViews;

    public final static String ACTION_NAV_STATE_UPDATE = "com.garmin.outdoor.NAV_STATE_UPDATE";

    private PowerManager.WakeLock mWakeLock;
    /**
     * Full wake lock that is held only while external power is connected; it is null at all other
     * times.
     */
    private PowerManager.WakeLock mExternalPowerWakeLock;

    /**
     * Self-rescheduling poll loop. onCreate posts the first message, each pass queues the next one
     * NAV_UPDATE_RATE_MS later, and onDestroy removes any pending message. The loop also ends by
     * itself once sInstance is null.
     */
    private static Handler sNavUpdateHandler = new Handler() {
        // Last nav info seen, kept so the notification is rebuilt only when the guidance text
        // differs. Because it belongs to the static handler, it survives a service restart.
        NavInfo mNavInfo;

        @Override
        public void handleMessage(Message msg) {
            if (sInstance != null) {
                NavInfo tempNavInfo = null;

                // Get nav updates from GAL
                try {
                    tempNavInfo = NavigationManager.getNavInfo();
                    //only update the notification if autotext is updated
                    if (mNavInfo == null
                            || !tempNavInfo.getAutoText().equals(mNavInfo.getAutoText())) {
                        sInstance.updateNotification(tempNavInfo);
                    }
                } catch (GarminServiceException e) {
                    e.printStackTrace();
                }

                // Update cached navinfo with tempNavInfo
                mNavInfo = tempNavInfo;

                // Sent on every pass, whether or not the text changed, so receivers get a steady
                // once-per-second update.
                sInstance.sendStatusChange();

                sendEmptyMessageDelayed(0, NAV_UPDATE_RATE_MS);
            }
        }
    };

    // Broadcast receiver to monitor connection of external power sources
    private BroadcastReceiver mExternalPowerReceiver = new BroadcastReceiver() {

        @SuppressLint("Wakelock")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the connect and disconnect actions are registered for in onCreate; any other
            // action falls through and does nothing.
            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                updateExternalPowerWakelock(true);
            } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                updateExternalPowerWakelock(false);
            }
        }
    };

    /**
     * Shared by showDialog and routeCalcDone, so that at most one of their dialogs is up at a
     * time. It is set when a dialog is built and cleared by that dialog's dismiss listener.
     */
    private static boolean dialogShown = false;
    /**
     * Asks whether to recalculate after going off route. Yes calls offRouteRecalc on the OS
     * service; No only closes the dialog. It returns early if a dialog is already showing, so
     * repeated off-route events don't stack dialogs.
     */
    private static void showDialog() {
        if (sInstance == null || dialogShown) {
            return;
        }
        dialogShown = true;

        final AlertDialog.Builder builder = new AlertDialog.Builder(sInstance);
        builder.setTitle(R.string.off_course_alert);
        builder.setMessage(R.string.off_course_description)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        IGarminOsService service = null;
                        try {
                            service = ServiceManager.getService();
                        } catch (GarminServiceException e1) {
                            e1.printStackTrace();
                        }

                        if (service != null) {
                            try {
                                service.offRouteRecalc();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing
                    }
                });
        AlertDialog alertDialog = builder.create();
        // A service has no activity window, so the dialog uses the system alert window type to
        // appear over other apps. That window type needs the system alert window permission.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShown = false;
            }
        });
        alertDialog.show();
    }

  /**
   * Maps the route-calculation result code to a message: codes 2 and 3 give the
   * no-road-near-destination text, 4 gives the out-of-memory text and 5 gives the general error
   * text. Any other code shows nothing and leaves the service running. If a dialog is already up,
   * the method returns at once, so a failure then neither shows nor stops the service.
   */
  private static void routeCalcDone(int rcode) {
    if (sInstance == null || dialogShown) {
        return;
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(sInstance);
    switch(rcode)
    {
    case 2:
    case 3:
        builder.setMessage(R.string.route_calculation_error_no_road_near_destination);
        dialogShown = true;
        break;
    case 4:
        builder.setMessage(R.string.route_calculation_error_out_of_memory);
        dialogShown = true;
        break;
    case 5:
        builder.setMessage(R.string.route_calculation_error);
        dialogShown = true;
        break;
    default:
        break;
    }

    // use some common ending code for the failure cases
    if (dialogShown)
    {
        builder.setTitle(R.string.route_calculation_error);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
              // OK button
          }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.setOnDismissListener(new OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
              dialogShown = false;
          }
        });
        alertDialog.show();

        if (sInstance != null) {
            // Stopping the service after a failed calculation runs onDestroy, which removes the
            // ongoing notification, releases the wake locks and ends the poll loop.
            sInstance.stopSelf();
        }
    }

  }

  /**
   * Receives the events registered in initialize. msg.what carries the event id, which
   * GalEventManager turns back into an Event.Type. Types that have no case here, such as
   * route-calc-started, end in the default branch.
   */
  final private static Handler sHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Event.Type eventType = GalEventManager.getEvent(msg.what);

            switch (eventType) {
                case TYPE_GAL_INIT_DONE:
                case TYPE_NAV_STATE_CHANGE: {
                    try {
                        // Both init-done and state-change read the current nav state again, so the
                        // service runs only while navigation is active. Starting an already
                        // running service only calls onStartCommand again.
                        updateServiceBasedOnState(OutdoorApplication.getAppContext(), ServiceManager.getService().getNavState());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (GarminServiceException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case TYPE_NAV_OFF_ROUTE: {
                    // Reads the recalculation mode for the current route activity. Prompted mode
                    // asks the user, auto mode recalculates at once, and any other mode ignores
                    // the event.
                    final RouteActivity currentActivity = RouteActivity.Setting.get(sInstance);
                    if (RouteRecalcMode.Setting.getForActivity(sInstance, currentActivity) == RouteRecalcMode.RTE_RECALC_PROMPTED) {
                        showDialog();
                    } else if (RouteRecalcMode.Setting.getForActivity(sInstance, currentActivity) == RouteRecalcMode.RTE_RECALC_AUTO) {
                        IGarminOsService service = null;
                        try {
                            service = ServiceManager.getService();
                        } catch (GarminServiceException e1) {
                            e1.printStackTrace();
                        }

                        if (service != null) {
                            try {
                                service.offRouteRecalc();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case TYPE_NAV_RTE_CALC_DONE:
                {
                    // The event's int payload is the result code that routeCalcDone turns into a
                    // message.
                    Event e = msg.getData().getParcelable("event");
                    int rcode = e.getIntData();
                    routeCalcDone(rcode);
                    break;
                }
                case TYPE_NAV_TURN_PREP: {
                    // Plays the default notification sound once through the shared player.
                    // setDataSource works only while the player is idle, which the completion
                    // listener restores after each sound. Any exception here is printed and that
                    // sound is skipped.
                    Uri soundUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    try {
                        mMediaPlayer.setDataSource(OutdoorApplication.getAppContext(), soundUrl);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        mMediaPlayer.setLooping(false);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case TYPE_ANCHOR_DRAG_ALARM:
                    // The last argument tells MarineAlarmActivity whether to clear the active
                    // alarm, for the stop events, or to raise it.
                    showMarineAlert(OutdoorApplication.getAppContext(), AlarmType.ANCHOR_DRAG, false);
                    break;

                case TYPE_ANCHOR_DRAG_STOP_ALARM:
                    showMarineAlert(OutdoorApplication.getAppContext(), AlarmType.ANCHOR_DRAG, true);
                    break;

                case TYPE_OFF_COURSE_ALARM:
                    showMarineAlert(OutdoorApplication.getAppContext(), AlarmType.OFF_COURSE, false);
                    break;

                case TYPE_OFF_COURSE_STOP_ALARM:
                    showMarineAlert(OutdoorApplication.getAppContext(), AlarmType.OFF_COURSE, true);
                    break;

                default:
                    //do nothing
                    break;
            }
        }
    };

    /**
     * Registers sHandler with GalEventManager for the listed event types. This must run before any
     * engine event can reach this class, and it does not depend on the service running; that is
     * how a state-change event can start the service.
     */
    public static void initialize(Context context) {
        List<Event.Type> eventTypes = new ArrayList<Event.Type>(6);
        eventTypes.add(Event.Type.TYPE_GAL_INIT_DONE);
        eventTypes.add(Event.Type.TYPE_NAV_STATE_CHANGE);
        eventTypes.add(Event.Type.TYPE_NAV_RTE_CALC_STARTED);
        eventTypes.add(Event.Type.TYPE_NAV_RTE_CALC_DONE);
        eventTypes.add(Event.Type.TYPE_NAV_RTE_IS_NAVIGATING);
        eventTypes.add(Event.Type.TYPE_NAV_OFF_ROUTE);
        eventTypes.add(Event.Type.TYPE_NAV_TURN_PREP);
        eventTypes.add(Event.Type.TYPE_ANCHOR_DRAG_ALARM);
        eventTypes.add(Event.Type.TYPE_ANCHOR_DRAG_STOP_ALARM);
        eventTypes.add(Event.Type.TYPE_OFF_COURSE_ALARM);
        eventTypes.add(Event.Type.TYPE_OFF_COURSE_STOP_ALARM);

        sEventHandler = new EventHandler(sHandler, eventTypes);
        GalEventManager.registerHandler(sEventHandler);
    }

    /**
     * Any nonzero state starts the service and zero stops it.
     */
    private static void updateServiceBasedOnState(Context context, int state) {
        Intent navigationService = new Intent(context, NavigationService.class);

        if (state != 0) {
            context.startService(navigationService);
        } else {
            // stop navigation service.
            context.stopService(navigationService);
        }
    }

    public static void startNavigation(Context context) {
        Intent navigationService = new Intent(context, NavigationService.class);
        context.startService(navigationService);
    }

    public static void stopNavigation(Context context) {
        Intent navigationService = new Intent(context, NavigationService.class);
        context.stopService(navigationService);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A sticky service is recreated with a null intent, and in that case the service only
        // keeps running.
        if (intent != null && ACTION_STOP_NAVIGATION.equals(intent.getAction())) {
            // Stops navigating in the engine but not this service; the service stops later, when a
            // state-change event reports state zero.
            stop();
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // Set first, because the rest of onCreate and the static handlers reach this instance
        // through sInstance.
        sInstance = this;

        // Initialize Location Manager
        GarminOsLocationManager.registerListener();

        // WakeLock
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Navigation");
        // A partial wake lock keeps the CPU running with the screen off, so polling and event
        // handling go on.
        mWakeLock.acquire();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.reset();
            }
        });

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without subscribing, which gives the plug state at startup.
        Intent externalPowerIntent = registerReceiver(null, ifilter);

        // The value is -1 when the extra is missing. Only the USB and AC values count as external
        // power below, so a missing value or any other plug type leaves the full wake lock off.
        int chargePlug = externalPowerIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        boolean isUSBCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean isACCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        updateExternalPowerWakelock(isUSBCharge || isACCharge);

        // Register to monitor changes to power connections
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Later plug changes reach mExternalPowerReceiver, which is unregistered in onDestroy.
        registerReceiver(mExternalPowerReceiver, filter);

        try {
            // Posts the notification at once, so the service is in the foreground before the first
            // poll a second later.
            sInstance.updateNotification(NavigationManager.getNavInfo());
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }

        // Start the update cycle for nav info.
        sNavUpdateHandler.sendEmptyMessageDelayed(0, NAV_UPDATE_RATE_MS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        GarminOsLocationManager.unregisterListener();

        // Releases the partial wake lock taken in onCreate, which is held once per instance.
        mWakeLock.release();
        mMediaPlayer.release();

        // Make sure the notification is removed.
        stopForeground(true);

        unregisterReceiver(mExternalPowerReceiver);

        if (mExternalPowerWakeLock != null) {
            // The field is null whenever the lock is not held, so this releases only a lock that
            // is currently held.
            mExternalPowerWakeLock.release();
        }

        // Stop the update cycle for nav info.
        sNavUpdateHandler.removeCallbacksAndMessages(null);

        // Cleared last, so the poll loop and the static handlers stop using the destroyed service.
        sInstance = null;
    }

    ///////////////////////////////////////////////////////////////////////
    // Interface to externally communicate with the service.
    //////////////////////////////////////////////////////////////////////
    public static void registerForBroadcasts(Context context, BroadcastReceiver receiver) {
        // A local broadcast reaches only receivers in this process. The intent carries no extras,
        // so receivers must query the navigation state themselves.
        IntentFilter intentFilter = new IntentFilter(ACTION_NAV_STATE_UPDATE);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public static void unregisterForBroadcasts(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private void sendStatusChange() {
        Intent broadcast = new Intent(ACTION_NAV_STATE_UPDATE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void stop() {
        try {
            // sendStatusChange runs only if stopNavigating did not throw.
            NavigationManager.stopNavigating();
            sendStatusChange();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ongoing notification from navInfo: the guidance text, a turn-arrow icon looked up
     * through ResourceManager, a tap that opens NavigationMapActivity and an action button that
     * sends ACTION_STOP_NAVIGATION back to this service. With null navInfo the text is empty and
     * the icon is not set. Each call to startForeground keeps the service in the foreground and
     * replaces the notification with id NOTIFICATION.
     */
    private void updateNotification(NavInfo navInfo) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.notification_active_route);
        builder.setOngoing(true);

        String text = "";
        if (navInfo != null) {
            text = navInfo.getAutoText();
        }

        int iconResId = 0;
        if (navInfo != null) {
            iconResId = ResourceManager.getArrowIconResId(navInfo.getTurnArrowIndex());
        }

        Intent resultIntent = new Intent(this, NavigationMapActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
        builder.setContentIntent(pendingIntent);

        if (mRemoteViews == null) {
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.nav_statusbar);
        }

        RemoteViews contentView = mRemoteViews;

        // Set the stop action.
        Intent i = new Intent("com.garmin.outdoor.STOP_NAV");
        ComponentName serviceName = new ComponentName(this, NavigationService.class);
        i.setComponent(serviceName);
        PendingIntent intent = PendingIntent.getService(this, 0, i, 0);
        contentView.setOnClickPendingIntent(R.id.action, intent);

        contentView.setTextViewText(R.id.text, text);
        // An id of zero or less means no arrow. Because the RemoteViews is reused, the previous
        // icon then stays on screen.
        if (iconResId > 0) {
            contentView.setImageViewResource(R.id.icon, iconResId);
        }

        builder.setContent(contentView);

        // Show the ongoing notification and keep the service in the foreground
        startForeground(NOTIFICATION, builder.getNotification());
    }

    ////////////////////////////////////////////////////////////////////////
    // Utility
    ////////////////////////////////////////////////////////////////////////

    @SuppressLint("Wakelock")
    private void updateExternalPowerWakelock(boolean enabled) {
        // Enabling releases any lock already held and takes a new full wake lock, so repeated
        // connect broadcasts leave at most one held. Disabling releases the lock and nulls the
        // field, so onDestroy does not release it a second time.
        if (enabled) {
            if (mExternalPowerWakeLock != null) {
                mExternalPowerWakeLock.release();
                mExternalPowerWakeLock = null;
            }

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mExternalPowerWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "NavExternalPower");
            mExternalPowerWakeLock.acquire();
        } else if (mExternalPowerWakeLock != null) {
            mExternalPowerWakeLock.release();
            mExternalPowerWakeLock = null;
        }
    }

    /**
     * Sends the alarm type as its ordinal, so MarineAlarmActivity must read it against the same
     * AlarmType order. NEW_TASK is needed because the context passed in is the application
     * context, not an activity.
     */
    private static void showMarineAlert(Context context, AlarmType alarmType, boolean clearActiveAlarm) {
        Intent intent = new Intent(context, MarineAlarmActivity.class);

        intent.putExtra("alarm_type", alarmType.ordinal());
        intent.putExtra("clear_alarm", clearActiveAlarm);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
