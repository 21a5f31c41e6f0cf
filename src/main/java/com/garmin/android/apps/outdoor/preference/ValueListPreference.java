package com.garmin.android.apps.outdoor.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A ListPreference whose summary shows the chosen entry.
 */
public class ValueListPreference extends ListPreference {

    public ValueListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueListPreference(Context context) {
        super(context);
    }

    /**
     * Also shows the value's entry as the summary; a value with no entry leaves the summary as it
     * is. setValueIndex, the dialog and the initial value all come through here.
     */
    @Override
    public void setValue(String value) {
        super.setValue(value);
        CharSequence entry = getEntry();
        if (entry != null) {
            setSummary(entry);
        }
    }
}
