package com.garmin.android.apps.outdoor.proximity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.review.LocationReviewActivity;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.ProximityInfo;
import com.garmin.android.gal.objs.Waypoint;

/**
 * Shows notifications for proximity alarms and broadcasts proximity alerts
 * within the app.
 */
public class ProximityAlarmManager {

    /**
     * Alert types carried as the ALERT_TYPE extra. ALARM_TYPE_HIDE is used both for leaving a
     * waypoint and for a device update with no alert text.
     */
    public static final int ALARM_TYPE_SPEED = 0;
    public static final int ALARM_TYPE_PROXIMITY = 1;
    public static final int ALARM_TYPE_HIDE = 2;
    /**
     * Matches the -1 that both displayAlarmDialog methods use for "no type"; in the device-info
     * path it can reach broadcast listeners if the service call fails.
     */
    public static final int ALARM_TYPE_UNKNOWN = -1;

    /**
     * A single id shared by all device-reported alerts, so each new alert replaces the previous
     * one.
     */
    public static final int PROX_ALERT_ID = 3456;
    
    /**
     * Action string used to send a broadcast proximity notification.
     */
    public static final String ACTION_PROXIMITY_ALERT = "com.garmin.outdoor.PRX_ALERT";

    /**
     * Extra identifier for the value of the proximity alert type. The value is an {@link Integer}.
     */
    public static final String ALERT_TYPE = "proximity_alert_type";

    /**
     * Extra identifier for the value of the proximity alert type {@link #ALARM_TYPE_PROXIMITY}.
     * This string represents the proximity alert text. The value is a {@link String}.
     */
    public static final String PROX_TEXT = "proximity_text";

    /**
     * Extra identifier for the value of the proximity alert type {@link #ALARM_TYPE_SPEED}.
     * This string represents the speed alert text. The value is a {@link String}.
     */
    public static final String SPEED_TEXT = "speed_text";

    /**
     * Posts one notification per waypoint for proximity enter and exit events. Any other event
     * type, or an event without a waypoint, posts nothing. The waypoint index is the notification
     * id, so a repeat alert for the same waypoint replaces the old one.
     */
    public static void displayAlarmDialog(Context ctx, Event pEvent) {
        // Object data must be a Waypoint or null; any other type throws ClassCastException here.
        Waypoint waypoint = (Waypoint) pEvent.getObjectData();
        // Stays -1 for event types not handled below, which skips the whole notification.
        int type = -1;
        switch (pEvent.getEventType()) {
        case TYPE_PROXIMITY_ENTER_ALARM:
            type = ALARM_TYPE_PROXIMITY;
            break;
        case TYPE_PROXIMITY_EXIT_ALARM:
            type = ALARM_TYPE_HIDE;
            break;
        }
        if (type != -1 && waypoint != null) {
            
            Intent intent = new Intent(ctx, AlarmDialogActivity.class);
            intent.putExtra("waypoint", waypoint); // Parcelable
            intent.putExtra("type", type);
            intent.putExtra("notificationid", waypoint.getIdx()); // int from object
            // Keeps the dialog activity out of the back stack and the recents list once it is
            // left.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            Intent mapIntent = new Intent(ctx, LocationReviewActivity.class);
            waypoint.toPlace().attachToIntent(mapIntent);

            Notification.Builder builder = new Notification.Builder(ctx);
            if (type == ALARM_TYPE_PROXIMITY) {
                // The format's argument is filled with an empty string; the waypoint name appears
                // as the content text instead.
                builder.setContentTitle(String.format(ctx.getString(R.string.prox_alarm_enter_format), ""));
            } else {
                builder.setContentTitle(String.format(ctx.getString(R.string.prox_alarm_exit_format), ""));
            }
            builder.setContentText(waypoint.getName());
            builder.setAutoCancel(true);
            // The request code is the waypoint index, so different waypoints get separate pending
            // intents. FLAG_CANCEL_CURRENT replaces an older one for the same waypoint so the new
            // type extra is delivered.
            builder.setFullScreenIntent(PendingIntent.getActivity(ctx, waypoint.getIdx(), intent, PendingIntent.FLAG_CANCEL_CURRENT), true);
            // With flags 0, an existing matching PendingIntent for this request code is returned
            // as it is.
            builder.setContentIntent(PendingIntent.getActivity(ctx, waypoint.getIdx(), mapIntent, 0));
            builder.setOnlyAlertOnce(true);
            builder.setSmallIcon(R.drawable.icon_proximity_alert);
            
            builder.setOnlyAlertOnce(true);            
            // Vibration comes from the defaults only when enabled; sound is set separately through
            // setSound.
            if (ProximityAlarmSettings.VibrateSetting.get(ctx)) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            
            // With tones disabled, no sound is set. An empty stored tone, which is the default,
            // falls back to the system notification sound.
            if (ProximityAlarmSettings.EnableAlarmTonesSetting.get(ctx)) {
                Uri uri;
                if (type == ALARM_TYPE_PROXIMITY) {
                    String toneUri = ProximityAlarmSettings.ApproachingAlarmToneSetting.get(ctx);
                    if (toneUri.isEmpty()) {
                        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    } else {
                        uri = Uri.parse(toneUri);
                    }
                } else {
                    String toneUri = ProximityAlarmSettings.LeavingAlarmToneSetting.get(ctx);
                    if (toneUri.isEmpty()) {
                        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    } else {
                        uri = Uri.parse(toneUri);
                    }
                }
                builder.setSound(uri);
            }

            // Now that the notification is built, get the notification manager and send it
            // to the system
            NotificationManager notify = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancel first so the alert is raised again. With setOnlyAlertOnce, an update to a
            // notification that is still showing under the same id would make no sound or
            // vibration.
            notify.cancel(waypoint.getIdx());
            notify.notify(waypoint.getIdx(), builder.getNotification());
        }
    }
    
    /**
     * Reads the current alert text from the navigation service; speed text takes precedence over
     * proximity text. A notification is posted only when one of the texts is non-empty, but a
     * broadcast is always sent. If the service throws, the type stays -1 and both texts stay
     * empty.
     */
    public static void displayAlarmDialog(Context ctx) {

        Uri uri;
        Notification.Builder builder = new Notification.Builder(ctx);
        
        int type = -1;
        // Empty defaults mean nothing is posted if the service call fails before they are read.
        String speedText = "";
        String proxText = "";
        
        try {
            // retrieve required proximity alert info from the device
            ProximityInfo mProximityInfo = NavigationManager.getNavInfo().getProximityInfo();
            proxText = mProximityInfo.getProxAlertText();
            speedText = mProximityInfo.getProxSpeedText();
            
            if (ProximityAlarmSettings.VibrateSetting.get(ctx)) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            
            // Null or empty text counts as "no speed alert".
            if (speedText != null && !speedText.equalsIgnoreCase("")) {
                type = ALARM_TYPE_SPEED;
                String toneUri = ProximityAlarmSettings.UpcomingSpeedAlarmToneSetting.get(ctx);
                if (toneUri.isEmpty()) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    uri = Uri.parse(toneUri);
                }
            } else if (proxText != null && !proxText.equalsIgnoreCase("")) {
                type = ALARM_TYPE_PROXIMITY;
                String toneUri = ProximityAlarmSettings.ProximityAlarmToneSetting.get(ctx);
                if (toneUri.isEmpty()) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    uri = Uri.parse(toneUri);
                }
            } else {                
                // Neither text is set; the tone is chosen but no notification is posted below.
                type = ALARM_TYPE_HIDE;
                String toneUri = ProximityAlarmSettings.ProximityAlarmToneSetting.get(ctx);
                if (toneUri.isEmpty()) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    uri = Uri.parse(toneUri);
                }
            }
            
            builder.setOnlyAlertOnce(true);
            if (ProximityAlarmSettings.EnableAlarmTonesSetting.get(ctx)) {
                builder.setSound(uri);
            }
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.icon_proximity_alert);
            builder.setContentTitle(type == ALARM_TYPE_SPEED ? speedText : proxText);
     
            Log.d("PRX TONE", "get speed alert text:" + speedText + " and proximity text:" + proxText);
            
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }

        NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Always cleared first, so an update with no text removes the previous alert.
        mNM.cancel(PROX_ALERT_ID);

        if ((speedText != null && !speedText.equalsIgnoreCase(""))
                || (proxText != null && !proxText.equalsIgnoreCase(""))) {
            // Issue the notification, with the ID PROX_ALERT_ID
            mNM.notify(PROX_ALERT_ID, builder.getNotification());
        }

        // Sent even when no notification was posted or the service call failed.
        sendProximityNotification(ctx, type, speedText, proxText);
    }

    /**
     * Registers receiver to receive proximity alert broadcasts through the local broadcast manager.
     * Use {@link #unregisterForBroadcasts} to unregister the receiver.
     *
     * @param context Context initiating registration.
     * @param receiver BroadcastReceiver to receive the broadcasts.
     */
    public static void registerForBroadcasts(Context context, BroadcastReceiver receiver) {
        // LocalBroadcastManager only delivers to receivers in this app's process.
        IntentFilter intentFilter = new IntentFilter(ACTION_PROXIMITY_ALERT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Unregisters a Receiver instance that was previously registered for broadcasts.
     */
    public static void unregisterForBroadcasts(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Create and send a notification to the local broadcast manager of the App.
     * 
     * @param ctx The context to create the notification with.
     * @param type The proximity alert type {@link #ALARM_TYPE_SPEED}, {@link #ALARM_TYPE_PROXIMITY} or
     *        {@link #ALARM_TYPE_HIDE}.
     * @param speedText The text to display on a speed alert or an empty string.
     * @param proxText The text to display on a proximity alert or an empty string.
     */
    public static void sendProximityNotification(Context ctx, int type, String speedText, String proxText) {
        // A null context sends nothing.
        if (null != ctx) {
            Intent intent = new Intent(ACTION_PROXIMITY_ALERT);
            intent.putExtra(ALERT_TYPE, type);
            intent.putExtra(SPEED_TEXT, speedText);
            intent.putExtra(PROX_TEXT, proxText);
            
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }
    }
}
