/*
 * Keeps a repeating fifteen-minute wakeup alarm that restarts this service. Each start holds a
 * partial wake lock, waits ten seconds on a background thread, then re-registers the alarm, stops
 * the service and releases the lock. registerAlarm bases the first trigger on the last trend
 * record time reported by AltimeterManager.
 */
package com.garmin.android.apps.outdoor.pressuretrend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.gal.jni.AltimeterManager;

public class PressureTrendService extends Service {

	private static final String TAG =  PressureTrendService.class.getSimpleName();
	
	// These are used to prevent the device from going into sleep
	// while we're waiting for the pressure reading
	private static final long FIVE_SECONDS = 5000;
	private static final long TEN_SECONDS  = 10000;
	/**
	 * The wake lock timeout is five seconds longer than the ten-second wait, so the lock lasts
	 * through the wait and the re-registration that follows.
	 */
	private static final long FIFTEEN_SECONDS = 15000;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Don't let the device go to sleep so we can obtain the pressure reading
    	final PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // The timeout releases the lock on its own if the worker thread never reaches its release
        // call.
        wakeLock.acquire(FIFTEEN_SECONDS);
        
        final Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					// An interruption is only logged, and the alarm is still re-registered.
					Thread.sleep( TEN_SECONDS );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// FLAG_CANCEL_CURRENT replaces the earlier PendingIntent, so the alarm is
				// re-anchored to the newest trend record time.
				PressureTrendService.registerAlarm(OutdoorApplication.getAppContext());
				PressureTrendService.this.stopSelf();				
				wakeLock.release();
			}});
        thread.start();
        
        return super.onStartCommand(intent, flags, startId);
    }

    public static void registerAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PressureTrendService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 60 × 15 × 1000 = 900000 ms, computed with long literals.
        final long fifteenMinutes = 60l * 15l * 1000l;
        // A last record at time T gives a first trigger at T + 900000 ms, then one every 900000
        // ms.
        long triggerAtTime = AltimeterManager.getLastTrendRecordTime() + fifteenMinutes;
        
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, fifteenMinutes, pendingIntent);
    }

    public static void unregisterAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PressureTrendService.class);
        // Cancel matches on the same service intent and request code 0, so the flags need not
        // match.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        am.cancel(pendingIntent);
    }    
}
