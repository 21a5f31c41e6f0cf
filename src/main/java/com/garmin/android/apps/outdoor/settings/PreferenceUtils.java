package com.garmin.android.apps.outdoor.settings;

import android.preference.MultiSelectListPreference;

import java.util.HashSet;
import java.util.Set;

public class PreferenceUtils {
    /**
     * Get the mask value for settings available in a list of character sequences
     *
     * @return the mask of values
     */
    public static int getMaskFromCharSequences(CharSequence[] charSequences) {
        int mask = 0;
        for (CharSequence charSequence : charSequences) {
            if (charSequence != null) {
                // Each entry is a bit index, e.g. "3" sets bit 3 (value 8). Null entries are
                // skipped, and non-numeric text throws NumberFormatException. Indexes must be
                // 0–31, because Java uses only the low five bits of a shift count, so 32 would set
                // bit 0.
                mask |= 1 << Integer.parseInt(charSequence.toString());
            }
        }

        return mask;
    }

    /**
     * Set the values for a MultiSelectListPreference based on a mask.
     *
     * @param preference    Preference to set
     * @param mask        Mask representing values to enable
     */
    public static void setMultiSelectPreferenceMask(MultiSelectListPreference preference, int mask) {
        Set<String> maskSet = new HashSet<String>();
        // All 32 bits are scanned, so bit 31 (a negative mask) is included as "31".
        for (int i = 0; i < Integer.SIZE; i++) {
            if ((1 << i & mask) != 0) {
                maskSet.add(String.valueOf(i));
            }
        }
        preference.setValues(maskSet);
    }

    /**
     * Get boolean array representing mask of MultiSelectListPreference values
     *
     * @param mask the preference mask value
     * @param entryValues the values assigned to the preference
     * @return  the boolean[] mask
     */
    public static boolean[] getBooleanArrayFromMask(int mask, String[] entryValues) {
        // The result is indexed by entry position, not by bit. For example, mask 5 with entries
        // {"0","1","2"} gives true, false, true. At most 32 entries fit.
        boolean[] values = new boolean[Integer.SIZE];
        for (int i = 0; i < entryValues.length; i++) {
            if ((1 << Integer.parseInt(entryValues[i]) & mask) != 0) {
                values[i] = true;
            }
        }

        return values;
    }

    /**
     * Get mask for MultiSelectListPreference from boolean array
     *
     * @param values the boolean array
     * @param entryValues the values assigned to the preference
     * @return the mask to set as settings
     */
    public static int getMaskFromBooleanArray(boolean[] values, String[] entryValues) {
        int mask = 0;
        // values must be at least as long as entryValues. Position i maps to the bit named by
        // entryValues[i], the inverse of getBooleanArrayFromMask.
        for (int i = 0; i < entryValues.length; i++) {
            if (values[i]) {
                mask |= 1 << Integer.parseInt(entryValues[i]);
            }
        }

        return mask;
    }
}
