/*
 * Sets up process-wide state at launch: copies bundled font binaries to storage, loads the native
 * library, binds GarminOsService, and registers for native events, secure-setting changes and
 * broadcasts. Native events arrive on mHandler, which sets the static availability and sync flags
 * and moves one ongoing notification from startup text through file-import progress to completion,
 * then cancels it three seconds later. The GPS setting observer and the wakelock broadcasts share
 * one partial wakelock, which is acquired only while GPS reports enabled. The service connection
 * publishes the binder to ServiceManager and announces connect and disconnect through local
 * broadcasts, and onTerminate undoes the registrations made in onCreate.
 */
package com.garmin.android.apps.outdoor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garmin.android.apps.outdoor.jni.GalEventManager;
import com.garmin.android.apps.outdoor.jni.GarminOsLocationManager;
import com.garmin.android.apps.outdoor.locale.LocaleSettingsUtils;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.apps.outdoor.service.NavigationService;
import com.garmin.android.apps.outdoor.settings.SettingsManager;
import com.garmin.android.apps.outdoor.tracks.TrackRecordingService;
import com.garmin.android.apps.outdoor.util.FilePath;
import com.garmin.android.apps.outdoor.util.FileUtils;
import com.garmin.android.gal.objs.Event;
import com.garmin.android.gal.objs.EventHandler;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OutdoorApplication extends Application
{
	public static final String TAG = "OutdoorApplication";
	
    /**
     * Actions handled by mWakelockChangeReceiver. An acquire request still has no effect unless
     * GPS is enabled, because acquireWakelock checks it again.
     */
    public static final String ACTION_OUTDOOR_APP_WAKELOCK_ACQUIRE = "com.garmin.outdoor.OUTDOOR_APP_WAKELOCK_ACQUIRE";
    public static final String ACTION_OUTDOOR_APP_WAKELOCK_RELEASE = "com.garmin.outdoor.OUTDOOR_APP_WAKELOCK_RELEASE";	
    
    /**
     * Sticky broadcasts that mHandler sends for the matching RMF_JNX events. Because they are
     * sticky, a receiver registered later still gets the last one sent.
     */
    public static final String ACTION_SHOW_TOO_MANY_JNX_FILES = "com.garmin.outdoor.SHOW_TOO_MANY_JNX_FILES";
    public static final String ACTION_SHOW_TOO_MANY_JNX_DEMO_FILES = "com.garmin.outdoor.SHOW_TOO_MANY_JNX_DEMO_FILES";
    public static final String ACTION_SHOW_INVALID_JNX_FILE = "com.garmin.outdoor.SHOW_INVALID_JNX_FILE";
    public static final String ACTION_SHOW_OSGB_NAG = "com.garmin.outdoor.SHOW_OSGB_NAG";
    /**
     * Extra key for the long delete time that the TYPE_RMF_JNX_OSGB_NAG event carries.
     */
    public static final String OSGB_NAG_DELETE_TIME = "com.garmin.outdoor.delete_time"; 
    
    /**
     * Local broadcasts sent by mConnection when the binding to GarminOsService is made or lost.
     */
    public static final String SERVICE_CONNECTED = "com.garmin.android.service.garminos.SERVICE_CONNECTED";
    public static final String SERVICE_DISCONNECTED = "com.garmin.android.service.garminos.SERVICE_DISCONNECTED";
    
	/**
	 * One id for every status update and for the delayed cancel, so each notify call replaces the
	 * same notification instead of adding another.
	 */
	private static final int NOTIFICATION = 3000;
	

	/**
	 * Builder shared across events. Each handler step changes some fields and re-posts it, so
	 * fields set earlier, such as the title, carry over.
	 */
	Notification.Builder mBuilder;
	private NotificationManager mNotificationManager;
	private GpsEnabledChangedObserver mGpsChangedObserver;
	private WaasEnabledChangedObserver mWaasChangedObserver;
	
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Stored statically in onCreate for static helpers and the setting observers. It is null
	 * before onCreate runs.
	 */
	private static Context sAppContext;
	/**
	 * Becomes true on the first TYPE_GAL_INIT_DONE event. No shown code sets it back to false.
	 */
	private static boolean sGarminOsAvailable = false;
	/**
	 * Set by TYPE_DATA_SYNC_DONE. isDataSyncComplete also requires availability, so a sync-done
	 * flag alone reads as false.
	 */
	private static boolean sDataSyncComplete = false;
	
	/**
	 * Current instance for the static receivers and the GPS observer, which call its wakelock
	 * methods. It is cleared in onTerminate.
	 */
	private static OutdoorApplication sInstance;
	
	public static Context getAppContext() {
		return sAppContext;
	}
	
	public static boolean isGarminOsAvailable()
	{
		return sGarminOsAvailable;
	}
	
	public static boolean isDataSyncComplete()
	{
		return isGarminOsAvailable() && sDataSyncComplete;
	}
	
	@Override
	public void onCreate()
	{
		// Assigned first so that the observers and receivers registered later in this method can
		// reach the instance.
		sInstance = this;
		
		sAppContext = getApplicationContext();
		// Runs synchronously on the launching thread before anything else starts. Files already
		// present are skipped, so only the first launch, or one after a failed copy, does real
		// work.
		copyFontsToExternalStorage();
		
		// The native library is loaded before GalEventManager and GarminOsLocationManager are
		// called below.
		System.loadLibrary("garminos");

		Intent intent = new Intent(this, GarminOsService.class);
		// Binding is asynchronous; the service becomes usable through ServiceManager only after
		// onServiceConnected runs.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		
		GalEventManager.registerApplication(this);
		
		// The profile notification is shown only when the user setting for it is on.
		if(SettingsManager.getShowProfileNotification(this))
		{
			ProfileManager.instance(this).showNotification();
		}
		
		SettingsManager.initListeners(sAppContext);
		TrackRecordingService.initialize(sAppContext);
		NavigationService.initialize(sAppContext);
		
		// The capacity of 8 matches the eight event types added below. Any type left off this list
		// never reaches mHandler.
		List<Event.Type> events = new ArrayList<Event.Type>(8);
		events.add(Event.Type.TYPE_GAL_INIT_DONE);
		events.add(Event.Type.TYPE_DATA_SYNC_DONE);
		events.add(Event.Type.TYPE_DATA_IMPORT_PROGRESS);
		events.add(Event.Type.TYPE_RMF_JNX_TOO_MANY_FILES);
		events.add(Event.Type.TYPE_RMF_JNX_TOO_MANY_DEMO_FILES);
		events.add(Event.Type.TYPE_RMF_JNX_INVALID_FILE);
		events.add(Event.Type.TYPE_RMF_JNX_OSGB_NAG);
		events.add(Event.Type.TYPE_RMF_JNX_COUNT);
		
		// The registered events are delivered as messages to mHandler. That handler was created
		// with the application object, so its code runs on that object's thread.
		mEventHandler = new EventHandler(mHandler, events);
		GalEventManager.registerHandler(mEventHandler);
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		mBuilder = new Notification.Builder(sAppContext);
		
		mBuilder.setContentTitle(getString(R.string.notification_garmin_initialization));
		mBuilder.setContentText(getString(R.string.notification_garmin_service_startup));
		mBuilder.setTicker(getString(R.string.notification_garmin_service_startup));
		mBuilder.setSmallIcon(android.R.drawable.stat_notify_sync);
		// With max 0 and indeterminate true, the bar shows a busy animation until an import
		// reports a percentage.
		mBuilder.setProgress(0, 100, true);
		mBuilder.setOngoing(true);
		
		// Displays the progress bar for the first time.
		mNotificationManager.notify(NOTIFICATION, mBuilder.getNotification());

		GarminOsLocationManager.registerListener();
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wakelock keeps the CPU running with the screen off.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Outdoor Application");
		
        // At startup the wakelock is taken only if GPS is already on. Later on/off changes go
        // through mGpsChangedObserver.
        if (GarminOsService.getGpsEnabled()) {
            mWakeLock.acquire();
        }
        
        // Each observer gets a Handler created here, so its onChange calls are posted to this
        // thread.
        mGpsChangedObserver = new GpsEnabledChangedObserver(new Handler());
        mGpsChangedObserver.startObserving();   
        
        mWaasChangedObserver = new WaasEnabledChangedObserver(new Handler());
        mWaasChangedObserver.startObserving();
        
        IntentFilter wakelockFilter = new IntentFilter();
        wakelockFilter.addAction(OutdoorApplication.ACTION_OUTDOOR_APP_WAKELOCK_ACQUIRE);
        wakelockFilter.addAction(OutdoorApplication.ACTION_OUTDOOR_APP_WAKELOCK_RELEASE);		
        // Registered with the global registerReceiver, not LocalBroadcastManager, so these actions
        // must be sent as ordinary broadcasts to reach it.
        registerReceiver(mWakelockChangeReceiver, wakelockFilter);
        
        IntentFilter profileFilter = new IntentFilter();
        profileFilter.addAction(UiModeManager.ACTION_ENTER_CAR_MODE);
        profileFilter.addAction(UiModeManager.ACTION_EXIT_CAR_MODE);
        // Entering or leaving car mode switches the dock profile through ProfileManager.
        registerReceiver(mCarModeChangeReceiver, profileFilter);
	}
	
	@Override 
	public void onTerminate()
	{
		// Unbinds only while mBound is true. onServiceConnected sets mBound and
		// onServiceDisconnected clears it.
		if(mBound)
		{
			// Detach our existing connection.
			unbindService(mConnection);
			mBound = false;
		}
		
		GalEventManager.unregisterHandler(mEventHandler);
		
        GarminOsLocationManager.unregisterListener();
		
		// The wakelock is released before the GPS observer stops, so a late setting change cannot
		// take it again afterwards.
		releaseWakelock();
        mGpsChangedObserver.stopObserving();
        mGpsChangedObserver = null;    
        
        mWaasChangedObserver.stopObserving();
        mWaasChangedObserver = null;    
        
        unregisterReceiver(mWakelockChangeReceiver);
        unregisterReceiver(mCarModeChangeReceiver);
        
        // Once this is null, the GPS observer's null checks turn its onChange into a no-op.
        sInstance = null;
	}
	
	/**
	 * Bridges the binding to the rest of the app: ServiceManager holds the interface that
	 * getService returns, and local broadcasts tell listeners when it changes.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the raw binder in the IGarminOsService proxy before publishing it.
			ServiceManager.setService(IGarminOsService.Stub.asInterface(service));
			
			mBound = true;
			
			final Intent intent = new Intent();
			intent.setAction(SERVICE_CONNECTED);
            LocalBroadcastManager.getInstance(OutdoorApplication.this).sendBroadcast(intent);
		}

		public void onServiceDisconnected(ComponentName className) {
			// Clears the published service when the connection drops, before listeners are told.
			ServiceManager.setService(null);
			
			mBound = false;
			
			final Intent intent = new Intent();
			intent.setAction(SERVICE_DISCONNECTED);
            LocalBroadcastManager.getInstance(OutdoorApplication.this).sendBroadcast(intent);
		}
	};
	
	public boolean isBound() {
		return mBound;
	}
	
	private boolean mBound = false;
	
	/**
	 * Used only to post the delayed cancel of the sync-complete notification.
	 */
	private Handler mNotifHandler = new Handler();
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// GalEventManager maps msg.what back to the event type that was registered in
			// onCreate.
			Event.Type event = GalEventManager.getEvent(msg.what);
			
			switch(event)
			{
				case TYPE_GAL_INIT_DONE:
					// A repeated init event is only logged, but the notification, dock profile and
					// language steps below still run again.
					if(!sGarminOsAvailable)
					{
						sGarminOsAvailable = true;
						LocaleSettingsUtils.updateSettingsForCurrentLocale(sAppContext);
					}
					else
					{
						Log.w(TAG, "Received GAL_INIT_DONE message when thought Garmin OS was already available");
					}
					
					mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					
					mBuilder.setContentText(getString(R.string.notification_syncing_gpx));
					mBuilder.setTicker(getString(R.string.notification_syncing_gpx));
					mNotificationManager.notify(NOTIFICATION, mBuilder.getNotification());
					
					final UiModeManager modeManager = (UiModeManager)getSystemService(UI_MODE_SERVICE);
	            	// If the device is already in car mode when init completes, the dock profile
	            	// is entered here, because mCarModeChangeReceiver only sees later mode
	            	// transitions.
	            	if(modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR)
	            	{
	            		ProfileManager.instance(OutdoorApplication.sAppContext).enterDockProfile();
	            	}
	            	
					// The current default locale's language and country are pushed to the service.
					// Any failure, including the service not being available yet, is only logged.
					try
	                {
						String language = Locale.getDefault().getLanguage();
						String country = Locale.getDefault().getCountry();
	                	getService().setLanguage(language, country);
	                }
	                catch(Exception ex)
	                {
	                	Log.w(TAG, "Unable to set language on service", ex);
	                }
					
					break;
				case TYPE_DATA_SYNC_DONE:
					sDataSyncComplete = true;
					
					mBuilder.setContentText(getString(R.string.notification_garmin_init_complete));
					// Max 0 with indeterminate false removes the bar, and clearing the ongoing
					// flag lets the user dismiss the notification.
					mBuilder.setProgress(0, 0, false);
					mBuilder.setOngoing(false);
					mBuilder.setSmallIcon(R.drawable.stat_notify_sync_complete);
					mNotificationManager.notify(NOTIFICATION, mBuilder.getNotification());
					
					// The completion notice is cancelled after 3000 ms. The null check guards the
					// case where the manager field is no longer set when the delay runs.
					mNotifHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							if(mNotificationManager != null)
							{
								mNotificationManager.cancel(NOTIFICATION);
							}
						}
					}, 3000);

					break;
				case TYPE_DATA_IMPORT_PROGRESS:
					// The Event parcel sits under the "event" key. Its int data is the percentage
					// and its string data is a path, of which only the last name is shown; for
					// example "/a/b/tracks.gpx" shows as "tracks.gpx".
					Event evt = msg.getData().getParcelable("event");
					int percentComplete = evt.getIntData();
					String filename = evt.getStringData();
					File file = new File(filename);
					String fileName = file.getName();
					// A max of 100 with the event's percentage gives a determinate bar; for
					// example 40 fills two fifths of it.
					mBuilder.setProgress(100, percentComplete, false);
					mBuilder.setContentText(String.format(getString(R.string.notification_importing_file), fileName));
					mNotificationManager.notify(NOTIFICATION, mBuilder.getNotification());
					break;
				case TYPE_RMF_JNX_TOO_MANY_FILES:
				{
					Log.d(TAG, "RMF_JNX_TOO_MANY_FILES");
					Intent intent = new Intent(ACTION_SHOW_TOO_MANY_JNX_FILES);
					sendStickyBroadcast(intent);
				}
				break;
				case TYPE_RMF_JNX_TOO_MANY_DEMO_FILES:
				{
					Log.d(TAG, "RMF_JNX_TOO_MANY_DEMO_FILES");
					Intent intent = new Intent(ACTION_SHOW_TOO_MANY_JNX_DEMO_FILES);
					sendStickyBroadcast(intent);
				}
				break;
				case TYPE_RMF_JNX_INVALID_FILE:
				{
					Log.d(TAG, "RMF_JNX_INVLAID_FILE");
					Intent intent = new Intent(ACTION_SHOW_INVALID_JNX_FILE);
					sendStickyBroadcast(intent);
				}
				break;
				case TYPE_RMF_JNX_OSGB_NAG:
				{
					Log.d(TAG, "RMF_JNX_OSGB_NAG");
					Event evt2 = msg.getData().getParcelable("event");
					// The int data is widened to long, so the extra is stored as a long and
					// receivers must read it as one.
					long deleteTime = evt2.getIntData();
					Intent intent = new Intent(ACTION_SHOW_OSGB_NAG);
					intent.putExtra(OSGB_NAG_DELETE_TIME, deleteTime);
					sendStickyBroadcast(intent);
				}
				break;
				case TYPE_RMF_JNX_COUNT:
				{
					// This event is registered but only logged.
					Log.d(TAG, "RMF_JNX_COUNT");
				}
				break;
				default:
					break;
			}
		}
	};

	private EventHandler mEventHandler;
	
    /**
     * Watches the secure "gps_enabled" setting and keeps the location listener and wakelock in
     * step with it.
     */
    private class GpsEnabledChangedObserver extends ContentObserver {
        public GpsEnabledChangedObserver(Handler handler) {
            super(handler);
        }

        void startObserving() {
            final ContentResolver cr = getAppContext().getContentResolver();
            // notifyForDescendants is false, so only changes to this exact setting URI are
            // reported.
            cr.registerContentObserver(
                    Settings.Secure.getUriFor("gps_enabled"), false, this);
        }

        void stopObserving() {
            final ContentResolver cr = getAppContext().getContentResolver();
            cr.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Rereads the current GPS state rather than using selfChange, so repeated
            // notifications for the same state do the same thing.
            if (GarminOsService.getGpsEnabled()) {
            	if(sInstance != null)
            	{
            		//When the GPS is switched from disabled to enabled, register the
            		//location listener again after a short delay.
            		final Handler handler = new Handler();
            		// The location listener is registered again after 1000 ms, while the wakelock
            		// is taken at once.
            		handler.postDelayed(new Runnable() {
						public void run() 
						{
		                    GarminOsLocationManager.registerListener();
		                    }
		            }, 1000L);					
            		
                    // acquireWakelock checks isHeld and the GPS state again, so a second
                    // notification does not take the lock twice.
                    sInstance.acquireWakelock();	
            	}
            } else {
            	if(sInstance != null)
            	{
            		// When GPS turns off, the location listener is dropped and the wakelock is
            		// released.
            		GarminOsLocationManager.unregisterListener();
                    sInstance.releaseWakelock();
            	}
            }
        }
    }
	
    /**
     * Static receiver that forwards requests to the current instance's wakelock methods.
     */
    private static final BroadcastReceiver mWakelockChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ACTION_OUTDOOR_APP_WAKELOCK_ACQUIRE)) {
                sInstance.acquireWakelock();
            }
            else if (action.equals(ACTION_OUTDOOR_APP_WAKELOCK_RELEASE)) {
                sInstance.releaseWakelock();
            }
        }
    };
    
    /**
     * Uses the receiving context to look up ProfileManager, so it needs no instance reference.
     */
    private static final BroadcastReceiver mCarModeChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UiModeManager.ACTION_ENTER_CAR_MODE.equals(action)) {
            	ProfileManager.instance(context).enterDockProfile();
            }
            else if (UiModeManager.ACTION_EXIT_CAR_MODE.equals(action)) {
            	ProfileManager.instance(context).leaveDockProfile();
            }
        }
    };	
    
    
    /**
     * Load waas preference change 
     */
    private class WaasEnabledChangedObserver extends ContentObserver {
        public WaasEnabledChangedObserver(Handler handler) {
            super(handler);
        }

        void startObserving() {
            final ContentResolver cr = getAppContext().getContentResolver();
            cr.registerContentObserver(
                    Settings.Secure.getUriFor("waas_enabled"), false, this);
        }

        void stopObserving() {
            final ContentResolver cr = getAppContext().getContentResolver();
            cr.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            try {
				// Before the OS reports init done, a change is only logged and is not sent to the
				// service.
				if (GarminOsService.getWaasEnabled()) {
					Log.i("Garmin", "WAAS/EGNOS enabled");
					if (isGarminOsAvailable())
						getService().setWaasEnabled(true);
				} else {
					Log.i("Garmin", "WAAS/EGNOS disabled");
					if (isGarminOsAvailable())
						getService().setWaasEnabled(false);
				}
			} catch (RemoteException e) {
				Log.w(TAG, "Unable to set WAAS on service", e);
			} catch (GarminServiceException e) {
				Log.w(TAG, "Unable to set WAAS on service", e);
			}
        }
    }
    
	/**
	 * Does nothing if the lock is already held or GPS is off, so calling it repeatedly is
	 * harmless.
	 */
	private void acquireWakelock() {
		if (!mWakeLock.isHeld()) {
			if(GarminOsService.getGpsEnabled())
			{
				mWakeLock.acquire();
			}
		}
	}

	/**
	 * Releases only when the lock is held, so calling it twice does not release more than was
	 * acquired.
	 */
	private void releaseWakelock() {
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * Returns whatever ServiceManager currently holds, which mConnection set. Errors are passed to
	 * the caller as GarminServiceException.
	 */
	public IGarminOsService getService() throws GarminServiceException 
	{
        return ServiceManager.getService();
	}
	
	/**
	 * Copies each asset under FontBinaries into FilePath.LANG_BIN_DIR, skipping names that already
	 * exist there. Errors are logged and never reach onCreate.
	 */
	private void copyFontsToExternalStorage(){
	 	String fontSourceFolderName = "FontBinaries";
        File outputFolder = new File(FilePath.LANG_BIN_DIR);
       
        if (!(outputFolder.exists() && outputFolder.isDirectory())) {
        	// mkdir creates only the last folder level, and its result is not checked.
        	outputFolder.mkdir();
        	Log.d(TAG,"Created "+ FilePath.LANG_BIN_DIR + " folder.");
        }
         
      	AssetManager assetManager = getAssets();
      	try {
			// Lists the asset file names in the folder; a failure here skips the whole loop and
			// goes to the outer catch.
			String[] files = assetManager.list(fontSourceFolderName);
		
	        for(String filename : files) {
	        	// Each file has its own try, so one failed copy does not stop the files after it.
	        	try {
	        		File newFile = new File(outputFolder.getAbsolutePath() + "/" + filename);
		        
	        		if(!newFile.exists()) {
	        			InputStream in = assetManager.open(fontSourceFolderName + "/" +filename);
		            	OutputStream out;
		            	try {
		            		out = new FileOutputStream(newFile);
		            	} catch(Exception e) {
		            		in.close();
		            		throw e;
		            	}
		
		            	try {
		            		FileUtils.copy(in, out);
		            	} catch(Exception e) {
		            		// A partial copy is removed so it is copied again on a later launch.
		            		newFile.delete();
		            		Log.d(TAG,"Problem copying " + filename + " to " + FilePath.LANG_BIN_DIR);
		            	}
		        	}
	            } catch(Exception e) {
	            	Log.d(TAG,"Problem copying " + filename + " to " + FilePath.LANG_BIN_DIR);
	            }
	        }	
		} catch (Exception e) {
			Log.d(TAG, "Problem copying binary language files into "+FilePath.LANG_BIN_DIR+".");
		}
    }
}
