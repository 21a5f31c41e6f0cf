/*
 * Keeps the app's settings in Android SharedPreferences, split between one system-wide file and
 * one file per profile id. Per-profile defaults come from an XML resource chosen by the active
 * profile's basis. Profile reads fall back first to those defaults and then to the caller's value.
 * Typed Setting and ListSetting objects pair a key with a default and a getter/setter strategy,
 * and pick system or profile storage from their SettingType. initListeners must run before
 * registerSettingsChangeListener because it sets the shared current-profile preferences. On a
 * profile-change broadcast it moves every listener to the new profile file and replays that
 * profile's defaults and stored values to the service.
 */
package com.garmin.android.apps.outdoor.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.RemoteException;
import android.util.SparseArray;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.profiles.Profile;
import com.garmin.android.apps.outdoor.profiles.Profile.Basis;
import com.garmin.android.apps.outdoor.profiles.ProfileManager;
import com.garmin.android.apps.outdoor.settings.UnitSettings.Depth;
import com.garmin.android.apps.outdoor.settings.UnitSettings.Pressure;
import com.garmin.android.apps.outdoor.settings.UnitSettings.Temperature;
import com.garmin.android.apps.outdoor.settings.UnitSettings.VerticalSpeed;
import com.garmin.android.apps.outdoor.tripcomputer.PanelConfig.PanelMode;
import com.garmin.android.apps.outdoor.tripcomputer.panels.PanelCell.PanelType;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.MapState.MapZoom;
import com.garmin.android.gal.service.ServiceManager;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * All members are static, so callers use the class directly with a Context and never create an
 * instance.
 */
public class SettingsManager {
	private static final String SHOW_PROFILE_NOTIFICATION_PREF = "show_profile_notification";
	private static final String PREFS_FILE = "OutdoorSettings";
	/**
	 * Built on the first systemPrefsDefaults call and reused after that, whatever Context later
	 * calls pass.
	 */
	private static SharedPreferencesDefaults mSystemPrefsDefaults = null;
	/**
	 * Keyed by XML resource id, so all profiles with the same basis share one parsed defaults
	 * object.
	 */
	private static SparseArray<SharedPreferencesDefaults> mProfilePrefsDefaults = new SparseArray<SharedPreferencesDefaults>();
	private static final String SAVED_MAP_ZOOM_PREF = "saved_map_zoom";

	public static enum GuidanceTextOptions {
		NEVER, WHEN_NAVIGATING, ALWAYS
	}

	public static enum DashboardType {
		NONE, ALTIMETER, AUTOMOTIVE, COMPASS, RECREATIONAL, OUTDOOR, STOPWATCH, SMALL_DATA, LARGE_DATA, STATUS, FAVORITES, SATELLITE, GEOCACHE, NUVI;

		/**
		 * Compares the string with each localized resource string in turn and returns the first
		 * match. A string that matches no branch gives NONE.
		 */
		public static DashboardType getTypeFromString(Context context, String str) {
			Resources res = context.getResources();

			if (str.equals(res.getString(R.string.dashboard_altimeter))) {
				return ALTIMETER;
			}
			if (str.equals(res.getString(R.string.dashboard_automotive))) {
				return AUTOMOTIVE;
			}
			if (str.equals(res.getString(R.string.dashboard_compass))) {
				return COMPASS;
			}
			if (str.equals(res.getString(R.string.dashboard_rec))) {
				return RECREATIONAL;
			}
			if (str.equals(res.getString(R.string.dashboard_outdoor))) {
				return OUTDOOR;
			}
			if (str.equals(res.getString(R.string.dashboard_small_data))) {
				return SMALL_DATA;
			}
			if (str.equals(res.getString(R.string.dashboard_large_data_field))) {
				return LARGE_DATA;
			}
			if (str.equals(res.getString(R.string.dashboard_stopwatch))) {
				return STOPWATCH;
			}
			if (str.equals(res.getString(R.string.dashboard_favorites))) {
				return FAVORITES;
			}
			if (str.equals(res.getString(R.string.dashboard_satellite))) {
				return SATELLITE;
			}
			if (str.equals(res.getString(R.string.dashboard_geocache))) {
				return GEOCACHE;
			}
			if (str.equals(res.getString(R.string.dashboard_nuvi))) {
				return NUVI;
			}

			return NONE;
		}

		/**
		 * Reverse of getTypeFromString. NONE, and any constant without a case, keeps the
		 * dashboard_none string.
		 */
		public static String getStringFromType(Context context, DashboardType type) {
			int resId = R.string.dashboard_none;
			switch (type) {
			case ALTIMETER:
				resId = R.string.dashboard_altimeter;
				break;
			case AUTOMOTIVE:
				resId = R.string.dashboard_automotive;
				break;
			case COMPASS:
				resId = R.string.dashboard_compass;
				break;
			case RECREATIONAL:
				resId = R.string.dashboard_rec;
				break;
			case OUTDOOR:
				resId = R.string.dashboard_outdoor;
				break;
			case STOPWATCH:
				resId = R.string.dashboard_stopwatch;
				break;
			case SMALL_DATA:
				resId = R.string.dashboard_small_data;
				break;
			case LARGE_DATA:
				resId = R.string.dashboard_large_data_field;
				break;
			case STATUS:
				resId = R.string.dashboard_status;
				break;
			case FAVORITES:
				resId = R.string.dashboard_favorites;
				break;
			case SATELLITE:
				resId = R.string.dashboard_satellite;
				break;
			case GEOCACHE:
				resId = R.string.dashboard_geocache;
				break;
			case NUVI:
				resId = R.string.dashboard_nuvi;
				break;
			default:
				break;

			}

			return context.getResources().getString(resId);
		}
	}

	/**
	 * Set by initListeners and replaced by the profile-change receiver.
	 * registerSettingsChangeListener and unregisterSettingsChangeListener use it directly, so it
	 * must be set before either is called.
	 */
	private static SharedPreferences mCurrentProfilePrefs;

	/**
	 * Resolves the active profile on every call, so reads and writes follow a profile switch
	 * without any re-initialisation.
	 */
	protected static SharedPreferences prefs(Context ctx) {
		ProfileManager pm = ProfileManager.instance(ctx);
		return prefsForProfile(ctx, pm.getActiveProfileId());
	}

	/**
	 * Each profile gets its own file: profile id 3 maps to "OutdoorSettings_3".
	 */
	protected static SharedPreferences prefsForProfile(Context ctx, long profileId) {
		return ctx.getSharedPreferences(PREFS_FILE + "_" + profileId, Context.MODE_PRIVATE);
	}

	/**
	 * The system file uses the bare base name, so it never collides with a profile file, which
	 * always carries an "_" + id suffix.
	 */
	protected static SharedPreferences systemPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	protected static SharedPreferencesDefaults systemPrefsDefaults(Context ctx) {
		if (mSystemPrefsDefaults == null) {
			mSystemPrefsDefaults = new SharedPreferencesDefaults(ctx, R.xml.system_defaults);
		}

		return mSystemPrefsDefaults;
	}

	/**
	 * Chooses the defaults XML from the active profile's basis, or recreation_defaults when there
	 * is no active profile. It then returns the cached instance for that resource, parsing it only
	 * once.
	 */
	protected static SharedPreferencesDefaults prefsDefaults(Context ctx) {
		int resId = R.xml.recreation_defaults;
		Profile p = ProfileManager.instance(ctx).getActiveProfile();
		Basis basis = null;
		if (p != null) {
			basis = p.getBasis();
			resId = resourceIdForBasis(basis);
		}

		SharedPreferencesDefaults defaults = mProfilePrefsDefaults.get(resId);

		if (defaults == null) {
			defaults = new SharedPreferencesDefaults(ctx, resId);
			mProfilePrefsDefaults.put(resId, defaults);
		}

		return defaults;
	}

	/**
	 * A null basis, or any basis without a case here, maps to recreation_defaults.
	 */
	protected static int resourceIdForBasis(Basis basis) {
		int resId = R.xml.recreation_defaults;
		if (basis != null) {
			switch (basis) {
			case Automotive:
				resId = R.xml.automotive_defaults;
				break;
			case Camera:
				resId = R.xml.camera_defaults;
				break;
			case Classic:
				resId = R.xml.classic_defaults;
				break;
			case Fitness:
				resId = R.xml.fitness_defaults;
				break;
			case GeoCaching:
				resId = R.xml.geocaching_defaults;
				break;
			case Marine:
				resId = R.xml.marine_defaults;
				break;
			case Motorcycle:
				resId = R.xml.motorcycle_defaults;
				break;
			}
		}
		return resId;
	}

	/**
	 * Forwards every change in the files it is registered on to the service as a key and a string
	 * value.
	 */
	private static final SharedPreferences.OnSharedPreferenceChangeListener mSettingsChangeHandler = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			String value = null;

			// Try each stored type in turn until one matches the value's type
			for (int i = 0; value == null; i++) {
				// A typed getter throws ClassCastException when the stored value has another type.
				// The catch leaves value null, so the loop tries the next type. Example: a stored
				// int 5 fails at i=0 and gives "5" at i=1.
				try {
					switch (i) {
					case 0:
						// A removed key is no longer in the file, so getString returns the ""
						// default and that value is what gets sent.
						value = sharedPreferences.getString(key, "");
						break;
					case 1:
						value = Integer.valueOf(sharedPreferences.getInt(key, 0)).toString();
						break;
					case 2:
						value = Boolean.valueOf(sharedPreferences.getBoolean(key, false)).toString();
						break;
					case 3:
						value = Float.valueOf(sharedPreferences.getFloat(key, 0)).toString();
						break;
					case 4:
						value = Long.valueOf(sharedPreferences.getLong(key, 0)).toString();
						break;
					case 5:
						// A string set is sent in Set.toString form, such as "[a, b]".
						value = sharedPreferences.getStringSet(key, new HashSet<String>()).toString();
						break;
					}
				} catch (ClassCastException e) {
				}
			}

			// Service failures are ignored here, so a failing notification never propagates out of
			// the preference callback.
			try {
				ServiceManager.getService().notifySettingChange(key, value);
			} catch (RemoteException e) {
			} catch (GarminServiceException e) {
			}
		}
	};

	/**
	 * Guards mCurrentProfileListeners and the swap of mCurrentProfilePrefs, so register,
	 * unregister and the receiver never see a half-moved listener set.
	 */
	private static final Object mCurrentProfileListenerLock = new Object();
	/**
	 * Shared placeholder value: the map is only used as a set of listeners.
	 */
	private static final Object mListenerObject = new Object();
	/**
	 * Weak keys, so this map never keeps a listener alive by itself.
	 */
	private static final WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Object> mCurrentProfileListeners = new WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Object>();

	/**
	 * Registers the forwarding handler on the current profile file and the system file, and
	 * registers a receiver for profile changes. Each call registers another receiver, so this is
	 * meant to run once.
	 */
	public static void initListeners(Context ctx) {
		mCurrentProfilePrefs = SettingsManager.prefs(ctx);
		mCurrentProfilePrefs.registerOnSharedPreferenceChangeListener(mSettingsChangeHandler);
		// When the profile changes, the listeners need to be unregistered
		// and registered again on the new profile preferences
		ctx.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent i) {
				// Detaches from the old profile file first, so changes made to that file
				// afterwards are no longer forwarded.
				mCurrentProfilePrefs.unregisterOnSharedPreferenceChangeListener(mSettingsChangeHandler);

				synchronized (mCurrentProfileListenerLock) {
					Iterator<SharedPreferences.OnSharedPreferenceChangeListener> it = mCurrentProfileListeners
							.keySet().iterator();

					while (it.hasNext()) {
						// Client listeners leave the old file too but stay in the map, which is
						// what lets them be re-attached below.
						mCurrentProfilePrefs.unregisterOnSharedPreferenceChangeListener(it.next());
					}

					// prefs resolves the now active profile id, so this points at the new
					// profile's file.
					mCurrentProfilePrefs = prefs(context);

					// Key arrays are snapshots taken in the maps' iteration order and indexed in
					// step with the maps. Defaults are sent before stored values, so for a key in
					// both the service ends on the stored value. Example: default X=1 and stored
					// X=2 give X=1, then X=2.
					Map<String, ?> profileDefaults = prefsDefaults(context).getAll();
					String[] keys = new String[profileDefaults.size()];
					profileDefaults.keySet().toArray(keys);
					Map<String, ?> all = mCurrentProfilePrefs.getAll();
					String[] replacementKeys = new String[all.size()];
					all.keySet().toArray(replacementKeys);

					try {
						// Notify all of the defaults first, then the stored values
						for (int index = 0; index < profileDefaults.size(); index++) {
							ServiceManager.getService()
									.notifySettingChange(keys[index], profileDefaults.get(keys[index]).toString());
						}

						for (int index = 0; index < all.size(); index++) {
							ServiceManager.getService().notifySettingChange(replacementKeys[index],
									all.get(replacementKeys[index]).toString());
						}
					} catch (RemoteException e) {
						// A service failure stops the remaining notifications, but execution
						// continues, so the handler and listeners are still re-registered below.
						e.printStackTrace();
					} catch (GarminServiceException e) {
						e.printStackTrace();
					}
				}

				// Re-attached only after the replay, and the replay writes nothing, so no change
				// events are raised during the swap.
				mCurrentProfilePrefs.registerOnSharedPreferenceChangeListener(mSettingsChangeHandler);

				synchronized (mCurrentProfileListenerLock) {
					Iterator<SharedPreferences.OnSharedPreferenceChangeListener> it = mCurrentProfileListeners
							.keySet().iterator();

					while (it.hasNext()) {
						// Every remembered client listener is moved to the new profile file.
						mCurrentProfilePrefs.registerOnSharedPreferenceChangeListener(it.next());
					}
				}
			}

		}, new IntentFilter("com.garmin.android.ACTIVE_PROFILE_CHANGED"));

		// The system file does not depend on the profile, so this registration is never swapped by
		// the receiver.
		SettingsManager.systemPrefs(ctx).registerOnSharedPreferenceChangeListener(mSettingsChangeHandler);
	}

	/**
	 * Attaches the listener to both the system file and the current profile file. It also
	 * remembers the listener so the profile-change receiver can move it. initListeners must have
	 * run first.
	 */
	public static void registerSettingsChangeListener(Context context,
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		systemPrefs(context).registerOnSharedPreferenceChangeListener(listener);

		synchronized (mCurrentProfileListenerLock) {
			SettingsManager.mCurrentProfileListeners.put(listener, SettingsManager.mListenerObject);
			SettingsManager.mCurrentProfilePrefs.registerOnSharedPreferenceChangeListener(listener);
		}
	}

	/**
	 * Mirror of registerSettingsChangeListener. It drops the listener from both files and from the
	 * map, so later profile switches do not re-attach it.
	 */
	public static void unregisterSettingsChangeListener(Context context,
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		systemPrefs(context).unregisterOnSharedPreferenceChangeListener(listener);

		synchronized (mCurrentProfileListenerLock) {
			SettingsManager.mCurrentProfileListeners.remove(listener);
			SettingsManager.mCurrentProfilePrefs.unregisterOnSharedPreferenceChangeListener(listener);
		}
	}

	/**
	 * System getters read only the system file with the caller's default. Unlike the profile
	 * getters, they do not consult the XML defaults.
	 */
	protected static int getIntSystemPreference(Context ctx, String str, int defValue) {
		return systemPrefs(ctx).getInt(str, defValue);
	}

	protected static String getStringSystemPreference(Context ctx, String str, String defValue) {
		return systemPrefs(ctx).getString(str, defValue);
	}

	protected static boolean getBooleanSystemPreference(Context ctx, String str, boolean defValue) {
		return systemPrefs(ctx).getBoolean(str, defValue);
	}

	/**
	 * commit writes synchronously, so a read right after this returns the new value.
	 */
	protected static void setSystemPreference(Context ctx, String str, int num) {
		Editor editor = systemPrefs(ctx).edit();
		editor.putInt(str, num);
		editor.commit();
	}

	protected static void setSystemPreference(Context ctx, String str, String string) {
		Editor editor = systemPrefs(ctx).edit();
		editor.putString(str, string);
		editor.commit();
	}

	protected static void setSystemPreference(Context ctx, String str, boolean set) {
		Editor editor = systemPrefs(ctx).edit();
		editor.putBoolean(str, set);
		editor.commit();
	}

	protected static void removeSystemPreference(Context ctx, String str) {
		Editor editor = systemPrefs(ctx).edit();
		editor.remove(str);
		editor.commit();
	}

	/**
	 * Lookup order: a value stored in the active profile file, then the basis XML default, then
	 * defValue. Example: nothing stored, XML gives 4, defValue 0 → returns 4.
	 */
	protected static int getIntPreference(Context ctx, String str, int defValue) {
		return prefs(ctx).getInt(str, prefsDefaults(ctx).getInt(str, defValue));
	}

	protected static String getStringPreference(Context ctx, String str, String defValue) {
		return prefs(ctx).getString(str, prefsDefaults(ctx).getString(str, defValue));
	}

	protected static boolean getBooleanPreference(Context ctx, String str, boolean defValue) {
		return prefs(ctx).getBoolean(str, prefsDefaults(ctx).getBoolean(str, defValue));
	}

	/**
	 * The key is the enum's simple class name, and the stored int is an ordinal that indexes the
	 * constants in declaration order. Example with a two-constant enum: stored 1 returns the
	 * second constant.
	 */
	protected static <T extends Enum<T>> T getEnumPreference(Context ctx, T defValue) {
		T defaultValue = defValue;
		String key = defaultValue.getClass().getSimpleName();
		T value;
		// First try to get from preferences, use the default if not found
		try {
			int val = SettingsManager.getIntPreference(ctx, key, defaultValue.ordinal());
			value = (T) EnumSet.allOf(defaultValue.getClass()).toArray()[val];
		}
		// If the value failed, we will reset the value
		catch (ArrayIndexOutOfBoundsException e) {
			// Remove the old value
			SettingsManager.removePreference(ctx, key);
			// This second read is outside the try, so an out-of-range XML default is not
			// recovered.
			int val = SettingsManager.getIntPreference(ctx, key, defaultValue.ordinal());
			value = (T) EnumSet.allOf(defaultValue.getClass()).toArray()[val];
		}
		return value;
	}

	protected static void setPreference(Context ctx, String str, int num) {
		Editor editor = prefs(ctx).edit();
		editor.putInt(str, num);
		editor.commit();
	}

	protected static void setPreference(Context ctx, String str, String string) {
		Editor editor = prefs(ctx).edit();
		editor.putString(str, string);
		editor.commit();
	}

	protected static void setPreference(Context ctx, String str, boolean set) {
		Editor editor = prefs(ctx).edit();
		editor.putBoolean(str, set);
		editor.commit();
	}

	/**
	 * Stores the ordinal under the enum's simple class name, the same key getEnumPreference reads.
	 * Each enum type therefore has one slot per profile.
	 */
	protected static <T extends Enum<T>> void setPreference(Context ctx, T setting) {
		setPreference(ctx, setting.getClass().getSimpleName(), setting.ordinal());
	}

	protected static void removePreference(Context ctx, String str) {
		Editor editor = prefs(ctx).edit();
		editor.remove(str);
		editor.commit();
	}

	/**
	 * Clears the file of the given profile id, which does not have to be the active profile.
	 */
	public static void clearPreferences(Context ctx, long profileId) {
		Editor editor = prefsForProfile(ctx, profileId).edit();
		editor.clear();
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	public static void copySettingsToProfile(Context ctx, long fromId, long toId) {
		SharedPreferences from = prefsForProfile(ctx, fromId);
		SharedPreferences to = prefsForProfile(ctx, toId);

		Editor editor = to.edit();
		editor.clear();

		Map<String, ?> prefMap = from.getAll();

		for (Entry<String, ?> entry : prefMap.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();

			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Set) {
				editor.putStringSet(key, (Set<String>) value);
			}
		}

		editor.commit();
	}

	public static void setShowProfileNotification(Context ctx, boolean show) {
		setSystemPreference(ctx, SHOW_PROFILE_NOTIFICATION_PREF, show);
	}

	public static boolean getShowProfileNotification(Context ctx) {
		// Defaults to true while the setting has never been written.
		return getBooleanSystemPreference(ctx, SHOW_PROFILE_NOTIFICATION_PREF, true);
	}

	private static final String TRIPCOMPUTER_PANEL_PREFIX = "tripcomputer_panel";

	/**
	 * Keys combine the caller's key, the mode, the prefix and the slot. Example: "main", mode 2,
	 * slot 0 gives "main2tripcomputer_panel0". Slots beyond panels.length keep whatever an earlier
	 * save wrote.
	 */
	public static void setTripComputerPanels(Context ctx, int mode, String panelsPrefKey, int[] panels) {
		for (int i = 0; i < panels.length; i++) {
			setPreference(ctx, panelsPrefKey + mode + TRIPCOMPUTER_PANEL_PREFIX + i, panels[i]);
		}
	}

	/**
	 * A slot with neither a stored value nor an XML default reads as the EMPTY_PANEL ordinal.
	 */
	public static int[] getTripComputerPanels(Context ctx, int mode, String panelsPrefKey, int numPanels) {
		int defaultSelection = PanelType.EMPTY_PANEL.ordinal();
		int[] result = new int[numPanels];
		for (int i = 0; i < numPanels; i++) {
			int panelId = getIntPreference(ctx, panelsPrefKey + mode + TRIPCOMPUTER_PANEL_PREFIX + i, defaultSelection);
			result[i] = panelId;
		}
		return result;
	}

	private static final String TRIPCOMPUTER_PANEL_MODE = "tripcomputer_panel_mode";

	/**
	 * One key per mode, e.g. mode 1 gives "tripcomputer_panel_mode1".
	 */
	public static void setTripComputerPanelMode(Context ctx, int mode, int panelMode) {
		setPreference(ctx, TRIPCOMPUTER_PANEL_MODE + mode, panelMode);
	}

	public static int getTripComputerPanelMode(Context ctx, int mode) {
		return getIntPreference(ctx, TRIPCOMPUTER_PANEL_MODE + mode, PanelMode.MODE_SMALL.ordinal());
	}

	private static final String TRIPCOMPUTER_NUM_PANELS = "tripcomputer_num_panels";

	public static void setTripComputerNumPanels(Context ctx, int num) {
		setPreference(ctx, TRIPCOMPUTER_NUM_PANELS, num);
	}

	public static int getTripComputerNumPanels(Context ctx) {
		// Returns 0 when neither a stored value nor an XML default exists.
		return getIntPreference(ctx, TRIPCOMPUTER_NUM_PANELS, 0);
	}

	private static final String TRIPCOMPUTER_LOCK_PANELS = "tripcomputer_lock_panels";

	public static void setTripComputerLockPanels(Context ctx, boolean lock) {
		setPreference(ctx, TRIPCOMPUTER_LOCK_PANELS, lock);
	}

	public static boolean getTripComputerLockPanels(Context ctx) {
		return getBooleanPreference(ctx, TRIPCOMPUTER_LOCK_PANELS, false);
	}

	/**
	 * Default value fixed at construction.
	 */
	protected static class Default<T> extends AbstractDefault<T> {
		T mDefaultValue;

		Default(T value) {
			mDefaultValue = value;
		}

		@Override
		T getDefault() {
			return mDefaultValue;
		}
	}

	protected static abstract class AbstractDefault<T> {
		abstract T getDefault();
	}

	/**
	 * Returns the same default for every index.
	 */
	protected static class SingleListDefaults<T> extends AbstractListDefaults<T> {
		T mDefaultValue;

		SingleListDefaults(T value) {
			mDefaultValue = value;
		}

		@Override
		T getDefaultAtIndex(int index) {
			return mDefaultValue;
		}
	}

	protected static class ListDefaults<T> extends AbstractListDefaults<T> {
		List<T> mDefaultValues;

		ListDefaults(T[] values) {
			mDefaultValues = Arrays.asList(values);
		}

		ListDefaults(List<T> values) {
			mDefaultValues = values;
		}

		/**
		 * An index out of range falls back to the first element. Example: with three values, index
		 * 5 returns element 0. The list must be non-empty for that fallback to return.
		 */
		@Override
		T getDefaultAtIndex(int index) {
			return (mDefaultValues == null || index < 0 || index >= mDefaultValues.size()) ? mDefaultValues.iterator()
					.next() : mDefaultValues.get(index);
		}
	}

	protected static abstract class AbstractListDefaults<T> {
		abstract T getDefaultAtIndex(int index);
	}

	/**
	 * Strategy holding one storage type's read and write calls, so Setting and ListSetting stay
	 * independent of the value type. get takes the defaults object so it can apply the stored,
	 * then XML, then caller lookup order.
	 */
	protected static abstract class SettingGetterSetter<T> {
		public abstract T get(SharedPreferences prefs, SharedPreferencesDefaults defaults, String key, T defValue);

		public abstract void set(SharedPreferences prefs, String key, T value);
	}

	protected static class IntGetterSetter extends SettingGetterSetter<Integer> {
		@Override
		public Integer get(SharedPreferences prefs, SharedPreferencesDefaults defaults, String key, Integer defValue) {
			return prefs.getInt(key, defaults.getInt(key, defValue));
		}

		@Override
		public void set(SharedPreferences prefs, String key, Integer value) {
			Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	protected static class FloatGetterSetter extends SettingGetterSetter<Float> {
		@Override
		public Float get(SharedPreferences prefs, SharedPreferencesDefaults defaults, String key, Float defValue) {
			return prefs.getFloat(key, defaults.getFloat(key, defValue));
		}

		@Override
		public void set(SharedPreferences prefs, String key, Float value) {
			Editor editor = prefs.edit();
			editor.putFloat(key, value);
			editor.commit();
		}
	}

	/**
	 * SharedPreferences has no double type, so values are kept as strings: 1.5 is stored as "1.5".
	 * A stored string that is not numeric makes parseDouble throw NumberFormatException.
	 */
	protected static class DoubleGetterSetter extends SettingGetterSetter<Double> {
		@Override
		public Double get(SharedPreferences prefs, SharedPreferencesDefaults defaults, String key, Double defValue) {
			String tmp = prefs.getString(key, defaults.getString(key, defValue.toString()));
			return Double.parseDouble(tmp);
		}

		@Override
		public void set(SharedPreferences prefs, String key, Double value) {
			Editor editor = prefs.edit();
			editor.putString(key, value.toString());
			editor.commit();
		}
	}

	protected static class BooleanGetterSetter extends SettingGetterSetter<Boolean> {
		@Override
		public Boolean get(SharedPreferences prefs, SharedPreferencesDefaults defaults, String key, Boolean defValue) {
			return prefs.getBoolean(key, defaults.getBoolean(key, defValue));
		}

		@Override
		public void set(SharedPreferences prefs, String key, Boolean value) {
			Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	protected static class StringGetterSetter extends SettingGetterSetter<String> {
		@Override
		public String get(SharedPreferences prefs, SharedPreferencesDefaults defaults, String key, String defValue) {
			return prefs.getString(key, defaults.getString(key, defValue));
		}

		@Override
		public void set(SharedPreferences prefs, String key, String value) {
			Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	protected static class EnumGetterSetter<T extends Enum<T>> extends SettingGetterSetter<T> {
		@SuppressWarnings("unchecked")
		@Override
		public T get(SharedPreferences prefs, SharedPreferencesDefaults defaults, String key, T defValue) {
			T value;
			// First try to get from preferences, use the default if not found
			try {
				int val = prefs.getInt(key, defaults.getInt(key, defValue.ordinal()));
				value = (T) EnumSet.allOf(defValue.getClass()).toArray()[val];
			}
			// If the value failed, we will reset the value
			catch (ArrayIndexOutOfBoundsException e) {
				// Remove the old value
				prefs.edit().remove(key).commit();
				int val = prefs.getInt(key, defaults.getInt(key, defValue.ordinal()));
				value = (T) EnumSet.allOf(defValue.getClass()).toArray()[val];
			}
			return value;
		}

		@Override
		public void set(SharedPreferences prefs, String key, T value) {
			// Stores the ordinal, so get depends on the enum keeping its constant order.
			Editor editor = prefs.edit();
			editor.putInt(key, value.ordinal());
			editor.commit();
		}

	}

	protected static class LongGetterSetter extends SettingGetterSetter<Long> {
		@Override
		public Long get(SharedPreferences prefs, SharedPreferencesDefaults defaults, String key, Long defValue) {
			return prefs.getLong(key, defaults.getLong(key, defValue));
		}

		@Override
		public void set(SharedPreferences prefs, String key, Long value) {
			Editor editor = prefs.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	/**
	 * A typed key bound to its default and storage strategy. The file is resolved on each get and
	 * set from mType, so a PROFILE setting always follows the currently active profile.
	 */
	public static class Setting<T> {
		protected SettingType mType;
		protected String mKey;
		protected AbstractDefault<T> mDefault;
		protected SettingGetterSetter<T> mSettingGetterSetter;

		Setting(SettingType type, String key, AbstractDefault<T> def, SettingGetterSetter<T> settingGetterSetter) {
			mType = type;
			mKey = key;
			mDefault = def;
			mSettingGetterSetter = settingGetterSetter;
		}

		public T get(Context ctx) {
			// Uses the stored value, then the XML default for the same key, then mDefault.
			return mSettingGetterSetter.get(prefs(ctx), prefsDefaults(ctx), mKey, mDefault.getDefault());
		}

		public void set(Context ctx, T value) {
			mSettingGetterSetter.set(prefs(ctx), mKey, value);
		}

		protected SharedPreferences prefs(Context ctx) {
			return mType.equals(SettingType.SYSTEM) ? systemPrefs(ctx) : SettingsManager.prefs(ctx);
		}

		protected SharedPreferencesDefaults prefsDefaults(Context ctx) {
			return mType.equals(SettingType.SYSTEM) ? systemPrefsDefaults(ctx) : SettingsManager.prefsDefaults(ctx);
		}

		public String getKey() {
			return mKey;
		}
	}

	/**
	 * Each typed subclass only binds the matching getter/setter. Passing a plain value wraps it in
	 * a fixed Default.
	 */
	public static class StringSetting extends Setting<String> {
		public StringSetting(SettingType type, String key, String value) {
			super(type, key, new Default<String>(value), new StringGetterSetter());
		}

		public StringSetting(SettingType type, String key, AbstractDefault<String> def) {
			super(type, key, def, new StringGetterSetter());
		}
	}

	public static class BooleanSetting extends Setting<Boolean> {

		public BooleanSetting(SettingType type, String key, Boolean value) {
			super(type, key, new Default<Boolean>(value), new BooleanGetterSetter());
		}

		public BooleanSetting(SettingType type, String key, AbstractDefault<Boolean> def) {
			super(type, key, def, new BooleanGetterSetter());
		}
	}

	public static class IntSetting extends Setting<Integer> {
		public IntSetting(SettingType type, String key, Integer value) {
			super(type, key, new Default<Integer>(value), new IntGetterSetter());
		}

		public IntSetting(SettingType type, String key, AbstractDefault<Integer> def) {
			super(type, key, def, new IntGetterSetter());
		}
	}

	public static class FloatSetting extends Setting<Float> {
		public FloatSetting(SettingType type, String key, Float value) {
			super(type, key, new Default<Float>(value), new FloatGetterSetter());
		}

		public FloatSetting(SettingType type, String key, AbstractDefault<Float> def) {
			super(type, key, def, new FloatGetterSetter());
		}
	}

	public static class DoubleSetting extends Setting<Double> {
		public DoubleSetting(SettingType type, String key, Double value) {
			super(type, key, new Default<Double>(value), new DoubleGetterSetter());
		}

		public DoubleSetting(SettingType type, String key, AbstractDefault<Double> def) {
			super(type, key, def, new DoubleGetterSetter());
		}
	}

	public static class LongSetting extends Setting<Long> {
		public LongSetting(SettingType type, String key, Long value) {
			super(type, key, new Default<Long>(value), new LongGetterSetter());
		}

		public LongSetting(SettingType type, String key, AbstractDefault<Long> def) {
			super(type, key, def, new LongGetterSetter());
		}
	}

	public static class EnumSetting<T extends Enum<T>> extends Setting<T> {
		public EnumSetting(SettingType type, String key, T value) {
			super(type, key, new Default<T>(value), new EnumGetterSetter<T>());
		}

		public EnumSetting(SettingType type, String key, AbstractDefault<T> def) {
			super(type, key, def, new EnumGetterSetter<T>());
		}
	}

	/**
	 * Indexed family of values sharing one base key. Index 2 of key "Foo" is stored as "Foo##2",
	 * and each index can have its own default.
	 */
	public static class ListSetting<T> {
		SettingType mType;
		String mKey;
		SettingGetterSetter<T> mSettingGetterSetter;
		AbstractListDefaults<T> mDefaults;

		ListSetting(SettingType type, String key, AbstractListDefaults<T> defaults,
				SettingGetterSetter<T> settingGetterSetter) {
			mType = type;
			mKey = key;
			mSettingGetterSetter = settingGetterSetter;
			mDefaults = defaults;
		}

		public T getAtIndex(Context ctx, int index) {
			return mSettingGetterSetter.get(prefs(ctx), prefsDefaults(ctx), mKey + "##" + String.valueOf(index),
					mDefaults.getDefaultAtIndex(index));
		}

		public void setAtIndex(Context ctx, int index, T value) {
			mSettingGetterSetter.set(prefs(ctx), mKey + "##" + String.valueOf(index), value);
		}

		/**
		 * After removal, getAtIndex falls back to the XML default and then mDefaults for that
		 * index.
		 */
		public void removeAtIndex(Context ctx, int index) {
			Editor editor = prefs(ctx).edit();
			editor.remove(mKey + "##" + String.valueOf(index));
			editor.commit();
		}

		protected SharedPreferences prefs(Context ctx) {
			return mType.equals(SettingType.SYSTEM) ? systemPrefs(ctx) : SettingsManager.prefs(ctx);
		}

		protected SharedPreferencesDefaults prefsDefaults(Context ctx) {
			return mType.equals(SettingType.SYSTEM) ? systemPrefsDefaults(ctx) : SettingsManager.prefsDefaults(ctx);
		}
	}

	public static class StringListSetting extends ListSetting<String> {
		StringListSetting(SettingType type, String key, String value) {
			super(type, key, new SingleListDefaults<String>(value), new StringGetterSetter());
		}

		StringListSetting(SettingType type, String key, AbstractListDefaults<String> defaults) {
			super(type, key, defaults, new StringGetterSetter());
		}
	}

	public static class BooleanListSetting extends ListSetting<Boolean> {
		BooleanListSetting(SettingType type, String key, Boolean value) {
			super(type, key, new SingleListDefaults<Boolean>(value), new BooleanGetterSetter());
		}

		BooleanListSetting(SettingType type, String key, AbstractListDefaults<Boolean> defaults) {
			super(type, key, defaults, new BooleanGetterSetter());
		}
	}

	public static class IntListSetting extends ListSetting<Integer> {
		IntListSetting(SettingType type, String key, Integer value) {
			super(type, key, new SingleListDefaults<Integer>(value), new IntGetterSetter());
		}

		IntListSetting(SettingType type, String key, AbstractListDefaults<Integer> defaults) {
			super(type, key, defaults, new IntGetterSetter());
		}
	}

	public static class EnumListSetting<T extends Enum<T>> extends ListSetting<T> {
		EnumListSetting(SettingType type, T value) {
			// The key is the enum's simple class name, so each index lives under that name plus
			// "##" and the index.
			super(type, value.getClass().getSimpleName(), new SingleListDefaults<T>(value), new EnumGetterSetter<T>());
		}

		EnumListSetting(SettingType type, AbstractListDefaults<T> defaults) {
			// Takes the key from the class of the index-0 default, so defaults must hold at least
			// one constant.
			super(type, defaults.getDefaultAtIndex(0).getClass().getSimpleName(), defaults,
					new EnumGetterSetter<T>());
		}
	}

	/**
	 * SYSTEM selects the shared system file, and PROFILE selects the active profile's file.
	 */
	public static enum SettingType {
		SYSTEM, PROFILE;
	}

	// Unit settings
	public static void setDepthUnits(Context ctx, Depth depthUnit) {
		setPreference(ctx, depthUnit);
	}

	public static Depth getDepthUnits(Context ctx) {
		// Feet applies only when neither the profile file nor its XML defaults hold a value.
		return getEnumPreference(ctx, Depth.Feet);
	}

	public static void setTemperatureUnits(Context ctx, Temperature temperatureUnit) {
		setPreference(ctx, temperatureUnit);
	}

	public static Temperature getTemperatureUnits(Context ctx) {
		return getEnumPreference(ctx, Temperature.Fahrenheit);
	}

	public static void setPressureUnits(Context ctx, Pressure pressureUnit) {
		setPreference(ctx, pressureUnit);
	}

	public static Pressure getPressureUnits(Context ctx) {
		return getEnumPreference(ctx, Pressure.Millibars);
	}

	public static void setVerticalSpeedUnits(Context ctx, VerticalSpeed verticalSpeedUnit) {
		setPreference(ctx, verticalSpeedUnit);
	}

	public static VerticalSpeed getVerticalSpeedUnits(Context ctx) {
		return getEnumPreference(ctx, VerticalSpeed.FeetMinute);
	}

	// Map dashboard
	private static final String DASHBOARD_PREFIX = "dashboard_";
	private static final String MAP_DASHBOARD_TYPE = "map_dashboard";
	private static final String MAP_DASHBOARD_TYPE_NAV = "map_dashboard_nav";
	private static final String MAP_ORIENTATION_PREF = "map_orientation_pref";
	private static final String MAP_SHOW_DASHBOARD = "map_show_dashboard";

	public static void setDashboardType(Context context, DashboardType type, String key) {
		// Stored under "dashboard_" plus the caller's key, e.g. "map" gives "dashboard_map".
		setPreference(context, DASHBOARD_PREFIX + key, type.ordinal());
	}

	public static DashboardType getDashboardType(Context context, String key, DashboardType defaultType) {
		int type = getIntPreference(context, DASHBOARD_PREFIX + key, defaultType.ordinal());
		// The stored ordinal indexes values() directly, so it must lie within 0 to 13, the range
		// of the fourteen constants.
		return DashboardType.values()[type];
	}

	/**
	 * System-scoped, so the value is shared by every profile.
	 */
	public static final StringSetting CurrentLocaleSetting = new StringSetting(SettingType.SYSTEM,
			"CurrentLocaleSetting", "");

	public static void setSavedMapZoom(Context context, MapZoom mapZoom) {
		setPreference(context, SAVED_MAP_ZOOM_PREF, mapZoom.ordinal());
	}

	/**
	 * Values outside the MapZoom range fall back to MAP_INV_ZOOM_IDX. Example: a stored -1 returns
	 * that default rather than throwing.
	 */
	public static MapZoom getSavedMapZoom(Context context) {
		int defaultZoomIdx = MapZoom.MAP_INV_ZOOM_IDX.ordinal();
		int mapZoomInt = getIntPreference(context, SAVED_MAP_ZOOM_PREF, defaultZoomIdx);
		if (mapZoomInt < 0 || mapZoomInt >= MapZoom.values().length) {
			mapZoomInt = defaultZoomIdx;
		}
		return MapZoom.values()[mapZoomInt];
	}
}
