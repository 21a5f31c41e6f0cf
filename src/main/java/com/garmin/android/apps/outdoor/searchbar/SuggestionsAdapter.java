/*
 * Inflates a suggestion_item row for each cursor position and fills its text1 view from the
 * cursor's QUERY_TERM column; CursorAdapter decides when rows are created or reused.
 */
package com.garmin.android.apps.outdoor.searchbar;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;

/**
 * Shows the search bar suggestions of a SuggestionLoader cursor, one query term a row.
 */
public class SuggestionsAdapter extends CursorAdapter {

    public SuggestionsAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.suggestion_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no QUERY_TERM
        // column.
        text.setText(cursor.getString(cursor.getColumnIndexOrThrow(SuggestionLoader.QUERY_TERM)));
    }
}
