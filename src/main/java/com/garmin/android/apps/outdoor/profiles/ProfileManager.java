/*
 * Keeps a set of named device profiles in a SQLite database and caches them in memory as Profile
 * objects, ordered by name. It tracks which profile is active and which one is used while docked,
 * and saves both names in the default shared preferences. When a profile becomes active, its
 * wallpaper is applied and other components are told through broadcasts. Adding, renaming and
 * removing a profile write to the database and then reload the cache. A second database records
 * app widget ids by provider class. The Context is held weakly, and most methods that need it do
 * nothing when it has been collected.
 */
package com.garmin.android.apps.outdoor.profiles;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.settings.SettingsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class ProfileManager {
    /**
     * Broadcast actions sent by this class, plus the extra keys that carry the profile name, id
     * and basis string with them.
     */
    public static final String PROFILE_ADDED_ACTION = "com.garmin.android.PROFILE_ADDED";
    public static final String PROFILE_REMOVED_ACTION = "com.garmin.android.PROFILE_REMOVED";
    public static final String ACTIVE_PROFILE_CHANGED_ACTION = "com.garmin.android.ACTIVE_PROFILE_CHANGED";
    public static final String SET_LIVE_WALLPAPER_ACTION = "com.garmin.android.SET_LIVE_WALLPAPER";
    /**
     * Extra on PROFILE_ADDED_ACTION holding the id of the profile that was active when the new one
     * was created, which is the profile its settings and wallpaper are copied from.
     */
    public static final String COPYFROM_PROFILE_ID = "from_profile_id";
    public static final String PROFILE_ID = "profile_id";
    public static final String PROFILE_NAME = "profile_name";
    public static final String PROFILE_RES = "profile_res";

    public static final String RELOAD_PROFILES_ACTION = "com.garmin.android.RELOAD_PROFILES";
    public static final String RESTORE_DEFAULT_PROFILES_ACTION = "com.garmin.android.RESTORE_DEFAULT_PROFILES";

    /**
     * The widget table lives in its own database file, separate from the profiles database, and
     * has its own version number.
     */
    public static final String WIDGET_DB_NAME = "profile_widgets";
    public static final int WIDGET_DB_VERSION = 1;
    public static final String WIDGET_TABLE_NAME = "widgets";
    public static final String WIDGET_ID_COLUMN = "widget_id";
    public static final String WIDGET_PROVIDER_COLUMN = "widget_provider";
    
    public static final String PROFILE_TABLE_NAME = "profiles";
    public static final String PROFILE_ID_COLUMN = "_id";
    public static final String PROFILE_NAME_COLUMN = "name";
	/**
	 * Holds the basis as a lowercase string written by getBasisString and read back through
	 * getBasis.
	 */
	public static final String PROFILE_RES_COLUMN = "resource";
    /**
     * Wallpaper type codes are 1 for a bitmap file, 2 for a live wallpaper component and 3 for a
     * drawable resource; the meta data column holds the file name, flattened component name or
     * resource name to match.
     */
    public static final String PROFILE_WALLPAPER_TYPE_COLUMN = "wallpaper_type";
    public static final String PROFILE_WALLPAPER_META_DATA_COLUMN = "wallpaper_data";

    /**
     * DOCK_PROFILE and ACTIVE_PROFILE are shared preference keys; NO_DOCK_PROFILE is the value
     * stored when no dock profile has been chosen.
     */
    public static final String DOCK_PROFILE = "dock_profile";
    public static final String NO_DOCK_PROFILE = "no_dock_profile";

    public static final String DEVICE_PROFILES = "device_profiles";
    public static final String ACTIVE_PROFILE = "active_profile";
    public static final int DATABASE_VERSION = 1;
    /**
     * The profiles database file has the same name as DEVICE_PROFILES, which is the name
     * restoreProfiles passes to deleteDatabase.
     */
    public static final String DATABASE_NAME = DEVICE_PROFILES;

    /**
     * The active and dock profiles are tracked by name, not id, and every lookup by name ignores
     * case.
     */
    private String mActiveProfile;
    private String mDockProfile;
    private DatabaseHelper mDbHelper;
    private WidgetDbHelper mWidgetDbHelper;
    /**
     * Held weakly so the singleton does not keep an Activity alive; each call to instance()
     * replaces it with the caller's context.
     */
    private WeakReference<Context> mContextRef;
    /**
     * Created lazily by the first call to instance() and reused after that.
     */
    static private ProfileManager mInstance;
    
    /**
     * In-memory copy of the profiles table, sorted by name, rebuilt completely by loadProfiles;
     * all lookups by name or id search this list, not the database.
     */
    private List<Profile> mProfiles;
    /**
     * Columns are read by name through getColumnIndexOrThrow, so their order here does not matter.
     */
    private String[] mProjection = {
            PROFILE_ID_COLUMN, 
            PROFILE_NAME_COLUMN,
            PROFILE_WALLPAPER_TYPE_COLUMN,
            PROFILE_WALLPAPER_META_DATA_COLUMN,
            PROFILE_RES_COLUMN
            };
    private String[] mWidgetProjection = {
        WIDGET_ID_COLUMN,
        WIDGET_PROVIDER_COLUMN
        };

    private ProfileManager(Context context) {
        // The context has to be set before init, because the first database open inside
        // loadProfiles can run DatabaseHelper.onCreate, which reads mContextRef to seed the
        // default profiles.
        setContext(context);
        init(context);
    }

    public static ProfileManager instance(Context context) {
        if (mInstance == null) {
            mInstance = new ProfileManager(context);
        }
        // Even an existing instance picks up the latest caller's context, so later broadcasts,
        // preferences and files use it.
        mInstance.setContext(context);
        return mInstance;
    }

    /**
     * Reads the saved active and dock names, creates both database helpers and fills the cache; it
     * runs again from resetProfiles, which replaces the list and helpers.
     */
    private void init(Context context) {
        // Get the device profiles from shared preferences.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Load the active profile information
        String[] profiles = context.getResources().getStringArray(R.array.default_profiles);
        // The first default profile name is the fallback active profile; this requires
        // default_profiles to have at least one entry.
        String defaultProfile = profiles[0];
        mActiveProfile = sharedPrefs.getString(ACTIVE_PROFILE, defaultProfile);
        mDockProfile = sharedPrefs.getString(DOCK_PROFILE, NO_DOCK_PROFILE);
        
        mProfiles = new ArrayList<Profile>();
        mDbHelper = new DatabaseHelper(context);
        loadProfiles();
        mWidgetDbHelper = new WidgetDbHelper(context);
        
    }
    
    private void setContext(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }
    
    /**
     * Opens the profiles database; creating it seeds one row for each default profile from
     * resources.
     */
    private class DatabaseHelper extends SQLiteOpenHelper  {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + PROFILE_TABLE_NAME +
                    "(" +
                    PROFILE_ID_COLUMN +" INTEGER PRIMARY KEY," +
                    PROFILE_NAME_COLUMN + " TEXT," +
					PROFILE_RES_COLUMN + " TEXT," +
                    PROFILE_WALLPAPER_TYPE_COLUMN + " INTEGER," +
                    PROFILE_WALLPAPER_META_DATA_COLUMN + " TEXT" +
                    ");");
            // Get the initial set of profiles
            // and insert them into the database.
            Context context = ProfileManager.this.mContextRef.get();
            // If the context has already been collected, the table is created empty and no
            // defaults or broadcasts are produced.
            if (context != null) {
	            Resources res = context.getResources();
	            String[] profiles = res.getStringArray(R.array.default_profiles);
				String[] resFiles = res.getStringArray(R.array.default_profiles_res);
				String[] wallpapers = res.getStringArray(R.array.default_profiles_wallpaper);
	            // One ContentValues is reused; every iteration overwrites all four keys, so no
	            // value carries over from the previous row.
	            ContentValues values = new ContentValues();
	            // The three resource arrays are indexed in parallel, so default_profiles_res and
	            // default_profiles_wallpaper need at least as many entries as default_profiles.
	            for (int i = 0; i < profiles.length; i++) {
	                values.put(PROFILE_NAME_COLUMN, profiles[i]);
					values.put(PROFILE_RES_COLUMN, resFiles[i]);
                    // Default profiles all use wallpaper type 3, with the drawable resource name
                    // taken from wallpapers[i].
                    values.put(PROFILE_WALLPAPER_TYPE_COLUMN, 3);
                    values.put(PROFILE_WALLPAPER_META_DATA_COLUMN, wallpapers[i]);

	                // The row id is broadcast even if insert returned -1 on failure.
	                long rowId = db.insert(PROFILE_TABLE_NAME, null, values);
	                Intent intent = new Intent(PROFILE_ADDED_ACTION);
	                intent.putExtra(PROFILE_NAME, profiles[i]);
	                intent.putExtra(PROFILE_ID, rowId);
	                intent.putExtra(PROFILE_RES, resFiles[i]);
	                context.sendBroadcast(intent);
	                
	                // Set the first profile as the current one.
	                if (i == 0) {
	                	intent = new Intent(ACTIVE_PROFILE_CHANGED_ACTION);
	                    intent.putExtra(PROFILE_ID, rowId);
	                    context.sendStickyBroadcast(intent);
	                }
	            }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards every stored profile and reseeds the defaults through onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + PROFILE_TABLE_NAME);
            onCreate(db);

        }
    }

    private class WidgetDbHelper extends SQLiteOpenHelper  {
        WidgetDbHelper(Context context) {
            super(context, WIDGET_DB_NAME, null, WIDGET_DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Widget ids are the primary key, so each widget id can be recorded only once.
            db.execSQL("CREATE TABLE " + WIDGET_TABLE_NAME +
                    "(" + WIDGET_ID_COLUMN +" INTEGER PRIMARY KEY," +
                    WIDGET_PROVIDER_COLUMN + " TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops all recorded widget ids.
            db.execSQL("DROP TABLE IF EXISTS " + WIDGET_TABLE_NAME);
            onCreate(db);

        }
    }

    /**
     * Maps a stored basis string to the enum with exact, case-sensitive matching; null or unknown
     * strings give Recreation, so "Marine" with a capital letter maps to Recreation.
     */
    private Profile.Basis getBasis(String res) {
    	// default, in case the passed in string has no match
    	Profile.Basis profileBasis = Profile.Basis.Recreation;
        if (res == null) {
            profileBasis = Profile.Basis.Recreation; // default
        } else if (res.equals("recreation")) {
        	profileBasis = Profile.Basis.Recreation;
    	} else if (res.equals("geocaching")) {
    		profileBasis = Profile.Basis.GeoCaching;
    	} else if (res.equals("automotive")) {
    		profileBasis = Profile.Basis.Automotive;
    	} else if (res.equals("marine")) {
    		profileBasis = Profile.Basis.Marine;
    	} else if (res.equals("fitness")) {
    		profileBasis = Profile.Basis.Fitness;
    	} else if (res.equals("camera")) {
    		profileBasis = Profile.Basis.Camera;
    	} else if (res.equals("classic")) {
    		profileBasis = Profile.Basis.Classic;
    	} else if (res.equals("motorcycle")) {
    		profileBasis = Profile.Basis.Motorcycle;
    	}
		return profileBasis;
    }

    /**
     * Reverse of getBasis; each value passed through getBasisString and then getBasis gives back
     * the same basis.
     */
    private String getBasisString(Profile.Basis basis) {
    	// recreation is the default, in case the passed in basis has no case
    	String basisString = "recreation";
        switch (basis) {
        	case Recreation: basisString = "recreation"; break;
        	case GeoCaching: basisString = "geocaching"; break;
        	case Automotive: basisString = "automotive"; break;
        	case Marine: basisString = "marine"; break;
        	case Fitness: basisString = "fitness"; break;
        	case Camera: basisString = "camera"; break;
        	case Classic: basisString = "classic"; break;
        	case Motorcycle: basisString = "motorcycle"; break;
        }
		return basisString;
    }

    public boolean isActiveProfile(String name) {
    	// Comparison ignores case, so "Marine" matches an active name of "marine"; a null name
    	// throws.
    	return name.equalsIgnoreCase(mActiveProfile);
    }

    public boolean isDockProfile(String name) {
    	return name.equalsIgnoreCase(mDockProfile);
    }

    public String getDockProfileName() {
    	return mDockProfile;
    }
    
	public String getActiveProfileName() {
	    return mActiveProfile;
	}
    
	public long getActiveProfileId() {
	    Profile profile = getProfileByName(mActiveProfile);
	    // Gives -1 when no cached profile matches the active name.
	    return ((profile == null ) ? -1 : profile.getId());
	}

	public Profile getActiveProfile() {
	    return getProfileByName(mActiveProfile);
	}

	public Profile getDockProfile() {
		// Looks up the dock profile by name; getProfileByName gives null when no cached profile
		// has that name.
		return (mDockProfile != NO_DOCK_PROFILE ) ? getProfileByName(mDockProfile) : null;
	}

    public boolean exists(String name) {
    	return getProfileByName(name) != null;
    }

	public List<String> getProfiles() {
	    // Returns a new list of names in cache order, which is name order from the database query.
	    List<String> profileNames = new ArrayList<String>(mProfiles.size());
	    for (int i=0; i < mProfiles.size(); i++) {
	        profileNames.add(mProfiles.get(i).getName());
	    }
	    return profileNames;
	}

	/**
	 * Linear search that returns the first case-insensitive match; the schema does not require
	 * unique names, but addProfile and renameProfile check exists first.
	 */
	public Profile getProfileByName(String name) {
        for (int i=0; i < mProfiles.size(); i++) {
            Profile profile = mProfiles.get(i);
            if (name.equalsIgnoreCase(profile.getName())) {
                return profile;
            }
        }
        return null;
    }
	
    /**
     * Linear search by id; a profile inserted into the database is not found here until
     * loadProfiles has run.
     */
    public Profile getProfileById(long id) {
        for (int i=0; i < mProfiles.size(); i++) {
            Profile profile = mProfiles.get(i);
            if (id == profile.getId()) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Names already present, ignoring case, are silently ignored. Otherwise a row holding only the
     * name is inserted, PROFILE_ADDED_ACTION is broadcast with the active profile's id as the copy
     * source, and the new row takes the active profile's basis, wallpaper and settings before the
     * cache is reloaded.
     */
    public void addProfile(String name) {
	    if (!exists(name)) {
	        long id = addProfileToDb(name);
	        if (id != -1) {
	            Context context = mContextRef.get();
	            if (context != null) {
	                Intent intent = new Intent(PROFILE_ADDED_ACTION);
    	            intent.putExtra(PROFILE_NAME, name);
    	            intent.putExtra(PROFILE_ID, id);
                    intent.putExtra(COPYFROM_PROFILE_ID, getActiveProfileId());
    	            context.sendBroadcast(intent);
	            }
                // The active profile does not change here, so it is the source for the basis,
                // wallpaper and settings that are copied.
                Profile p = getActiveProfile();
                setProfileBasis(id, p.getBasis());
                int wallpaperType = p.getWallpaperType();
                // Bitmap wallpapers are stored per profile as wallpaper_<id> in the files
                // directory, so the file is copied under the new id instead of being shared
                // between profiles.
                if (wallpaperType == 1) {
                    File copyfrom = new File(context.getFilesDir() + "/wallpaper_" + getActiveProfileId());
                    File copyto = new File(context.getFilesDir() + "/wallpaper_" + id);
                    // If the source file is missing or the copy fails, the new row keeps null
                    // wallpaper columns; loadProfiles reads that type as 0, which no case in
                    // setCurrentProfile handles, so the wallpaper stays as it is.
                    if (copyfrom.exists()) {
                        FileChannel source = null;
                        FileChannel dest = null;
                        try {
                            source = new FileInputStream(copyfrom).getChannel();
                            dest = new FileOutputStream(copyto).getChannel();
                            // Copies source.size() bytes starting at offset 0 of the source
                            // channel.
                            dest.transferFrom(source, 0, source.size());
                            // The row points at the new file only after the copy finished without
                            // an exception.
                            setProfileWallpaper(id, 1, "wallpaper_" + id);
                        } catch (FileNotFoundException e) {
                        } catch (IOException e) {
                        } finally {
                            // Each channel is closed on its own so a failure closing one does not
                            // leave the other open.
                            if (source != null) {
                                try {
                                    source.close();
                                } catch (IOException e) { }
                            }
                            if (dest != null) {
                                try {
                                    dest.close();
                                } catch (IOException e) { }
                            }
                        }
                    }
                } else {
                    // Live wallpaper components and drawable resource names are only references,
                    // so the new profile stores the same meta data.
                    setProfileWallpaper(id, p.getWallpaperType(), p.getWallpaperMetaData());
                }
                // Copy all the settings to the new profile
                SettingsManager.copySettingsToProfile(context, getActiveProfileId(), id);
                // Until this reload the new profile is missing from the cache, so the earlier
                // setProfileBasis and setProfileWallpaper calls only changed the database.
                loadProfiles();
	        }
	    }
	}

    /**
     * Returns false if oldname is missing or newname is already taken, both checked without case;
     * renaming "Marine" to "marine" therefore fails, because exists finds the old profile.
     */
    public boolean renameProfile(String oldname, String newname) {
        boolean result = false;
        if (exists(oldname)) {
            if (!exists(newname)) {
                Profile profile = getProfileByName(oldname);
                if (profile != null) {
                    if (renameProfileInDb(profile, newname)) {
                        // The cached object is renamed, but the reload below replaces it anyway
                        // and sorts the list again under the new name.
                        profile.setName(newname);
                        // The active profile is tracked by name, so renaming it also updates
                        // mActiveProfile and saves it to preferences.
                        if (mActiveProfile.equalsIgnoreCase(oldname)) {
                            mActiveProfile = newname;
                            saveCurrentProfile();
                        }
                        loadProfiles();
                        result = true;
                    }
                }
            }
        }
        return result;
    }

	/**
	 * Does nothing for an unknown name. PROFILE_REMOVED_ACTION is sent only when the database
	 * delete removed a row, but the wallpaper file and per-profile settings are cleared either
	 * way.
	 */
	public void removeProfile(String name) {
	    Profile profile = getProfileByName(name);
	    if (profile != null) {
            Context context = mContextRef.get();
            if (removeProfileFromDb(profile)) {
                loadProfiles();
                if (context != null) {
                    Intent intent = new Intent(PROFILE_REMOVED_ACTION);
                    intent.putExtra(PROFILE_NAME, name);
                    intent.putExtra(PROFILE_ID, profile.getId());
                    context.sendBroadcast(intent);
                }
            }
            // Remove the wallpaper file if it exists
            File wallpaperFile = (context != null) ? new File(context.getFilesDir(), "wallpaper_" + profile.getId()) : null;
            if (wallpaperFile != null && wallpaperFile.exists()) {
                wallpaperFile.delete();
            }
            
            // Delete preferences associated with this profile
            if (context != null) {
                SettingsManager.clearPreferences(context, profile.getId());
            }
	    }
	}

    /**
     * Updates only the database row and returns true when a row with that id exists; cached
     * Profile objects keep their old values until loadProfiles runs or the caller updates them, as
     * updateProfileWallpaper does.
     */
    public boolean setProfileWallpaper(long profileId, int wallpaperType, String metaData) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PROFILE_WALLPAPER_TYPE_COLUMN, wallpaperType);
        values.put(PROFILE_WALLPAPER_META_DATA_COLUMN, metaData);
        int rows = db.update(PROFILE_TABLE_NAME, values, PROFILE_ID_COLUMN + " = " + profileId, null);
        return (rows > 0);
    }

    /**
     * Stores the basis as its lowercase string; like setProfileWallpaper, it leaves the cache
     * unchanged.
     */
    public boolean setProfileBasis(long profileId, Profile.Basis basis) {
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PROFILE_RES_COLUMN, getBasisString(basis));
        int rows = db.update(PROFILE_TABLE_NAME, values, PROFILE_ID_COLUMN + " = " + profileId, null);
        return (rows > 0);
    }

	/**
	 * Returns false only when the context has been collected; commit writes the preference
	 * synchronously.
	 */
	public boolean saveCurrentProfile() {
		boolean result = false;
	    // Get the preferences.
	    Context context = mContextRef.get();
	    if (context != null) {
	        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	
	        // Save the active profile
	        SharedPreferences.Editor editor = sharedPrefs.edit();
	        editor.putString(ACTIVE_PROFILE, mActiveProfile);
	        editor.commit();
	        result = true;
	    }
	    return result;
	}

	/**
	 * Resolves the name to an id and switches permanently; unknown names return false.
	 */
	public boolean setCurrentProfile(String name) {
		Profile profile = getProfileByName(name);
		return (profile == null) ? false : setCurrentProfile(profile.getId());
	}
	
	public void setDockProfile(String name) {
		// Saves the name as given, without checking that a profile with that name exists.
		mDockProfile = name;

	    // Get the preferences.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mInstance.mContextRef.get());

        // Save the dock profile
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(DOCK_PROFILE, mDockProfile);
        editor.commit();
       
	}

	// return true if the dock profile is found and set.
    public boolean enterDockProfile() {
        boolean rval = false;
        if (mDockProfile != NO_DOCK_PROFILE) {
        	Profile profile = getProfileByName(mDockProfile);
        	if (profile != null) {
        		rval = setCurrentProfile(profile.getId(), false);
        	}
        }
		return rval;
    }
    
    public boolean leaveDockProfile() {
    	// if leaving the dock then restore to the saved active profile.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mInstance.mContextRef.get());
        // The fallback argument is evaluated before the lookup, so at least one cached profile is
        // required; with no saved name, the alphabetically first profile becomes active.
        mActiveProfile = sharedPrefs.getString(ACTIVE_PROFILE, mProfiles.get(0).getName());
		return setCurrentProfile(mActiveProfile);
    }
    
	public boolean setCurrentProfile(long id) {
        return setCurrentProfile(id, true);
	}
	
	/**
	 * Makes the profile with this id active, optionally saves its name, broadcasts the change,
	 * applies its wallpaper and refreshes the notification. Returns false when the context is gone
	 * or the id is not cached.
	 */
	public boolean setCurrentProfile(long id, boolean permanent) {
        boolean result = false;
        Context context = mContextRef.get();
        if (context != null) {
            Profile profile = getProfileById(id);
            if (profile != null) {
                mActiveProfile = profile.getName();
                if (permanent) {
                	saveCurrentProfile();
                }
                
                // Notify the rest of the application of the change.
                Intent intent = new Intent(ACTIVE_PROFILE_CHANGED_ACTION);
                intent.putExtra(PROFILE_NAME, profile.getName());
                intent.putExtra(PROFILE_ID, profile.getId());
                // The sticky broadcast stays available to receivers registered later, and the same
                // intent also goes through LocalBroadcastManager for receivers inside this
                // process.
                context.sendStickyBroadcast(intent);
                // Notification for local receivers only
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
                lbm.sendBroadcast(intent);

                // 1: bitmap file, 2: live wallpaper component, 3: drawable resource
                switch (profile.getWallpaperType()) {
                    case 1: {
                        // For type 1 the meta data is a file name relative to the files directory,
                        // for example wallpaper_5.
                        setWallpaperBitmap(context.getFilesDir() + "/" + profile.getWallpaperMetaData());
                        break;
                    }
                    case 2: {
                        // For type 2 the meta data is a flattened ComponentName; it is passed on
                        // in a broadcast with the extra key "ComponentName" rather than applied
                        // here.
                        String scn = profile.getWallpaperMetaData();
                        intent = new Intent(SET_LIVE_WALLPAPER_ACTION);
                        intent.putExtra("ComponentName", scn);
                        context.sendBroadcast(intent);
                        break;
                    }
                    case 3: {
                        try {
                            setWallpaperResource(profile.getWallpaperMetaData());
                        } catch (NumberFormatException e) {}
                        break;
                    }
                }
                if(SettingsManager.getShowProfileNotification(context)) {
                    showNotification();
                }
                result = true;
            }
        }
        return result;
	}

    /**
     * Decodes the whole file and sets it as the static wallpaper; the bitmap is recycled after
     * setBitmap whether or not it succeeded, and an undecodable file only logs.
     */
    private void setWallpaperBitmap(String filename) {
        Log.d("ProfileManager", "setWallpaperBitmap");
        Context context = mContextRef.get();
        if (context != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(filename);
            if (bitmap != null) {
                WallpaperManager wm = WallpaperManager.getInstance(context);
                try {
                    wm.setBitmap(bitmap);
                    Log.d("ProfileManager", "wallpaper set");
                } catch (IOException e) {
                    Log.d("ProfileManager", "Failed to set wallpaper");
                }
                bitmap.recycle();
            } else {
                Log.d("ProfileManager", "Unable to decode file " + filename);
            }
        }
    }
    
    private void setWallpaperResource(String resource) {
        Context context = mContextRef.get();
        if (context != null) {
            WallpaperManager wm = WallpaperManager.getInstance(context);
            try {
                Resources res = context.getResources();
                // getIdentifier gives 0 when there is no drawable with this name in the app's
                // package, and then no wallpaper is set.
                int id = res.getIdentifier(resource, "drawable", context.getPackageName());
                if (id != 0) {
                    try {
                        wm.setResource(id);
                    } catch (Resources.NotFoundException e) {
                        Log.d("ProfileManager", "Failed to set wallpaper");
                    }
                }

                Log.d("ProfileManager", "wallpaper set");
            } catch (IOException e) {
                Log.d("ProfileManager", "Failed to set wallpaper");
            }
        }
    }

    public void restoreProfiles(Context context) {
        // After the database file is deleted, the new helper created by init finds no database and
        // reseeds the default profiles on its first open.
        context.deleteDatabase(DEVICE_PROFILES);
        resetProfiles(context);
    }

    /**
     * Points the active preference at the first default profile, clears the dock choice and
     * rebuilds all state through init.
     */
    public void resetProfiles(Context context) {
        // Get the preferences.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        String[] profiles = context.getResources().getStringArray(R.array.default_profiles);
        // With an empty default list the active preference is set to an empty string.
        String activeProfile = "";
        if (profiles.length > 0) {
            activeProfile = profiles[0];
            // This runs against the cache as it was before init, so the profile is switched only
            // if a cached profile already has that name.
            setCurrentProfile(activeProfile);
        }
        editor.putString(ACTIVE_PROFILE, activeProfile);
        editor.putString(DOCK_PROFILE, NO_DOCK_PROFILE);
        editor.commit();
        // init reads the preferences just written, recreates both helpers and reloads the cache
        // from the database.
        init(context);
        
    }

    /**
     * Replaces the cache with every row, sorted by name with SQLite's default binary collation, so
     * uppercase names sort before lowercase ones; the database is closed after each load.
     */
    private void loadProfiles() {
	    mProfiles.clear();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = db.query(PROFILE_TABLE_NAME, mProjection, null, null, null, null, PROFILE_NAME_COLUMN + " ASC");
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
			    Profile profile = new Profile(
			            c.getInt(c.getColumnIndexOrThrow(PROFILE_ID_COLUMN)),
			            c.getString(c.getColumnIndexOrThrow(PROFILE_NAME_COLUMN)),
                        c.getInt(c.getColumnIndexOrThrow(PROFILE_WALLPAPER_TYPE_COLUMN)),
                        c.getString(c.getColumnIndexOrThrow(PROFILE_WALLPAPER_META_DATA_COLUMN)),
			            getBasis(c.getString(c.getColumnIndexOrThrow(PROFILE_RES_COLUMN))));
			    mProfiles.add(profile);
			    c.moveToNext();
			}
			c.close();
		}
		db.close();
    }
    
    /**
     * Only the name is written, so the other columns stay null until addProfile fills them;
     * returns -1 when the insert fails.
     */
    private long addProfileToDb(String name) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME_COLUMN, name);
        long rowId = db.insert(PROFILE_TABLE_NAME, null, values);
        db.close();
        return rowId;
    }
    
    private boolean renameProfileInDb(Profile profile, String newname) {
    	boolean success = false;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME_COLUMN, newname);
        // Returns true only when a row with the profile's id was updated.
        int rows = db.update(PROFILE_TABLE_NAME, values, PROFILE_ID_COLUMN + " = " + profile.getId(), null);
        if (rows > 0) {
        	success = true;
        }
        db.close();
        return success;
    }
    
    private boolean removeProfileFromDb(Profile profile) {
	    SQLiteDatabase db = mDbHelper.getWritableDatabase();
	    // True when a row with the profile's id was deleted.
	    int rows = db.delete(PROFILE_TABLE_NAME, PROFILE_ID_COLUMN + " = " + profile.getId(), null);
	    db.close();
	    return (rows > 0);
    }

    /**
     * Displays a notification in the notification bar when a profile change
     */
    public void showNotification(){
        // The notification is ongoing and posted under a fixed tag and id 1, so each call replaces
        // the previous one, and hideNotification cancels it with the same pair.
        Context context = mContextRef.get();
        if (context != null) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(getActiveProfileName());
            builder.setContentText(context.getString(R.string.current_profile_subtext));
            builder.setOngoing(true);
            builder.setSmallIcon(R.drawable.notification_profile);
            // Tapping the notification opens ProfileSettingsActivity with display_mode 3;
            // FLAG_UPDATE_CURRENT with request code 1 keeps a single pending intent and refreshes
            // its extras.
            Intent intent = new Intent(context, ProfileSettingsActivity.class);
            intent.putExtra("display_mode", 3);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notif = builder.getNotification();

            NotificationManager Nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Nmgr.notify("com.garmin.android.apps.outdoor.profile", 1, notif);
        }
    }

    /**
     * Hides the notification in the notification bar when a profile change
     */
    public void hideNotification(){
        Context context = mContextRef.get();
        if (context != null) {
            // The tag and id must match those used in showNotification for the cancel to find the
            // notification.
            NotificationManager Nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Nmgr.cancel("com.garmin.android.apps.outdoor.profile", 1);
        }
    }

    /**
     * Records the current system wallpaper as the active profile's wallpaper. A static bitmap is
     * saved as a PNG named wallpaper_<activeId> and recorded as type 1; a live wallpaper is
     * recorded as type 2 with its flattened component name. The database row and the cached
     * Profile are both updated, so no reload is needed.
     */
    public void updateProfileWallpaper(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        ProfileManager profileManager = ProfileManager.instance(context);
        Profile profile = profileManager.getActiveProfile();

        // If the wallpaperInfo is null then the wallpaper is a static bitmap.
        // Otherwise it is a live wallpaper.
        if (wallpaperInfo == null) {
            Drawable drawable = wallpaperManager.getDrawable();
            // Static wallpapers that are not BitmapDrawables are not saved, and the profile keeps
            // its previous wallpaper settings.
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                FileOutputStream fos = null;
                try {
                    // Save the wallpaper to an app specific file.  It will be removed when the
                    // profile is deleted.
                    String filename = "wallpaper_" + profileManager.getActiveProfileId();
                    fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytesOut);
                    fos.write(bytesOut.toByteArray());
                    fos.close();
                    // The database row and cached Profile change only after the file was fully
                    // written.
                    profileManager.setProfileWallpaper(profile.getId(), 1, filename);
                    profile.setWallpaperType(1);
                    profile.setWallpaperMetaData(filename);
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) { }
                    }
                }
            }
        } else {
            // The flattened component name is the same form that setCurrentProfile later sends
            // with SET_LIVE_WALLPAPER_ACTION.
            ComponentName cn = wallpaperInfo.getComponent();
            String scn = cn.flattenToString();
            profileManager.setProfileWallpaper(profile.getId(), 2, scn);
            profile.setWallpaperType(2);
            profile.setWallpaperMetaData(scn);
        }
    }

    /**
     * Deletes every recorded widget id, whatever its provider.
     */
    public void clearProfileWidgets() {
        SQLiteDatabase db = mWidgetDbHelper.getWritableDatabase();
        getActiveProfile();
        db.delete(WIDGET_TABLE_NAME, null, null);
        db.close();
    }

    /**
     * Records the widget id with its provider's class name and then sends WIDGET_ADDED directly to
     * that provider component. Nothing is recorded for an id the AppWidgetManager does not know,
     * and inserting an id that is already recorded fails silently because it is the primary key.
     */
    public void addProfileWidget(int widgetId) {
        SQLiteDatabase db = mWidgetDbHelper.getWritableDatabase();
        AppWidgetManager awm = AppWidgetManager.getInstance(mContextRef.get());
        AppWidgetProviderInfo info = awm.getAppWidgetInfo(widgetId);
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put(WIDGET_ID_COLUMN, widgetId);
            values.put(WIDGET_PROVIDER_COLUMN, info.provider.getClassName());
            db.insert(WIDGET_TABLE_NAME, "", values);
            db.close();

            Intent i = new Intent("com.garmin.android.apps.outdoor.WIDGET_ADDED");
            i.setComponent(info.provider);
            mContextRef.get().sendBroadcast(i);
        }
    }

    public void removeProfileWidget(int widgetId) {
        SQLiteDatabase db = mWidgetDbHelper.getWritableDatabase();
        getActiveProfile();
        // Removes only the row for this widget id; an unknown id deletes nothing.
        db.delete(WIDGET_TABLE_NAME, WIDGET_ID_COLUMN + " = " + widgetId, null);
        db.close();
    }

    /**
     * Returns the recorded widget ids whose provider class name equals the argument, or an empty
     * array when there are none; the argument must be a class name as stored by addProfileWidget,
     * not a flattened component.
     */
    public int[] getProfileWidgets(String provider) {
        SQLiteDatabase db = mWidgetDbHelper.getReadableDatabase();
        Cursor cursor = db.query(WIDGET_TABLE_NAME, mWidgetProjection, WIDGET_PROVIDER_COLUMN + " = ?",
                new String[] { String.valueOf(provider) }, null, null, null);
        List<Integer> ids = new ArrayList<Integer>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getInt(cursor.getColumnIndex(WIDGET_ID_COLUMN)));
                } while (cursor.moveToNext());
            } else {
                cursor.close();
                db.close();
                return new int[0];
            }
        }
        cursor.close();
        db.close();
        // Unboxes the collected Integer ids into a plain int array, keeping the cursor's order.
        int[] widgets = new int[ids.size()];
        for (int i=0; i < ids.size(); i++) {
            widgets[i] = ids.get(i);
        }
        return widgets;
    }

}
