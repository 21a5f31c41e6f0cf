package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GeocacheFilter;
import com.garmin.android.gal.objs.GeocacheLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Class managing geocaching filters.
 */
public class FilterManager {

    /**
     * Preference key for the set of saved names. Each filter is stored under its own name as key,
     * so no filter may carry this name.
     */
    private static final String FILTER_LIST = "geocache_filter_filter_list";
    private Context mContext;
    private SharedPreferences mPrefs;
    public static final int MAX_NUM_FILTERS = 50;

    /**
     * Built-in filter, never written to preferences. getFilter hands out this one shared instance.
     */
    public static final GeocacheFilter FILTER_ALL_FOUND = new GeocacheFilter();
    static {
        FILTER_ALL_FOUND.setUseDifficultyFilter(false);
        FILTER_ALL_FOUND.setUseAwesomenessFilter(false);
        FILTER_ALL_FOUND.setUseTerrainFilter(false);
        FILTER_ALL_FOUND.setUseSizeValueFilter(false);
        FILTER_ALL_FOUND.setUseTypeFilter(false);
        FILTER_ALL_FOUND.setUseSizeTypeFilter(false);
        FILTER_ALL_FOUND.setUseFoundStatusFilter(true);
        HashSet<GeocacheLog.Type> foundTypes = new HashSet<GeocacheLog.Type>();
        foundTypes.add(GeocacheLog.Type.Found);
        FILTER_ALL_FOUND.setFoundStatuses(foundTypes);

        FILTER_ALL_FOUND.setDisplayStyle(GeocacheFilter.DisplayStyle.Auto);
        FILTER_ALL_FOUND.setFilterStyle(GeocacheFilter.FilterStyle.Traditional);
    }

    /**
     * Constructor.
     * @param context the context to use
     */
    public FilterManager(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(
                "geocache_filter", Context.MODE_PRIVATE);
    }

    /**
     * Returns a list of the filter names.
     * @return a collection of the filter names
     */
    public Set<String> getFilterNames() {
        // Returns an empty set when nothing has been saved.
        return mPrefs.getStringSet(FILTER_LIST, new HashSet<String>());
    }

    /**
     * Check for the maximum number of saved filters.
     * @return true if it is possible to create a new filter
     */
    public boolean canCreateNewFilter() {
        // Counts saved filters only. addFilter does not check this limit itself.
        return (getFilterNames().size() < MAX_NUM_FILTERS);
    }

    /**
     * Delete a given filter from preferences.
     * @param name the name of the filter to delete
     */
    public void deleteFilter(String name) {
        Set<String> filterSet = getFilterNames();
        filterSet.remove(name);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putStringSet(FILTER_LIST, filterSet);
        // The list entry and the stored value go in one commit. An unknown name leaves both
        // unchanged.
        editor.remove(name);
        editor.commit();
    }

    /**
     * Add a filter to preferences.
     * @param name the name of the filter to add
     * @param filter the filter to add
     */
    public void addFilter(String name, GeocacheFilter filter) {

        // Java serialization, then Base64, since preferences hold only strings. On IOException
        // nothing is written. Adding an existing name replaces its stored filter, and the set
        // keeps one copy of the name.
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        boolean success = false;
        try {
            ObjectOutputStream objectOutput = new ObjectOutputStream(byteOutput);
            objectOutput.writeObject(filter);
            objectOutput.close();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (success) {
            Set<String> filterSet = getFilterNames();
            filterSet.add(name);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putStringSet(FILTER_LIST, filterSet);
            editor.putString(name, Base64.encodeToString(byteOutput.toByteArray(), Base64.DEFAULT));
            editor.commit();
        }
    }

    /**
     * Returns a filter for the given name.
     * @param name the name of the filter to return
     * @return the filter, or null if not found
     */
    public GeocacheFilter getFilter(String name) {
        // This check comes before the preferences, so a saved filter under the all_found name is
        // never read back.
        if (mContext.getResources().getString(R.string.all_found).equals(name)) {
            return FILTER_ALL_FOUND;

        } else {

            // A missing name decodes to zero bytes. The ObjectInputStream constructor then throws
            // EOFException, so null is returned, as for unreadable data.
            byte[] bytes = Base64.decode(mPrefs.getString(name, ""), Base64.DEFAULT);
            ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);
            try {
                ObjectInputStream objectInput = new ObjectInputStream(byteInput);
                GeocacheFilter filter = (GeocacheFilter) objectInput.readObject();
                objectInput.close();
                return filter;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            return null;

        }

    }

}
