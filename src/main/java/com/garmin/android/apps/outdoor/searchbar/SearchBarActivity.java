/*
 * Opens a search screen and hands its starting query to a SearchBarFragment under the "initSearch"
 * argument. The query comes from an ACTION_SEARCH intent or the initialSearch extra on a fresh
 * start. After recreation it comes from saved state. mSearch is assigned before super.onCreate is
 * called.
 */
package com.garmin.android.apps.outdoor.searchbar;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.service.GarminOsService;

public class SearchBarActivity extends AbstractFragmentActivity {

    public static final String INITIAL_SEARCH_EXTRA = "initialSearch";
    private String mSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        final Intent intent = getIntent();

        // A fresh start reads the query from the launching intent; a recreated activity restores
        // it from the saved bundle instead.
        if (savedInstanceState == null) {
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                mSearch = intent.getStringExtra(SearchManager.QUERY);
            }
            else {
                final Intent i = getIntent();
                mSearch = i.getStringExtra(INITIAL_SEARCH_EXTRA);
            }
        }
        else {
            mSearch = savedInstanceState.getString(INITIAL_SEARCH_EXTRA);
        }

        super.onCreate(savedInstanceState);

        if (!GarminOsService.ensureGarminOsAvailable(this)) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back, so the query survives recreation.
        outState.putString(INITIAL_SEARCH_EXTRA, mSearch);
    }

    @Override
    protected Fragment createFragment() {
        final SearchBarFragment result = new SearchBarFragment();

        result.setQueryAsTyped(false);
        result.setAutoSearch(false);
        result.setAutoExpandSearch(true);

        // With no query the fragment gets no arguments at all, rather than an empty bundle.
        if (mSearch != null) {
            final Bundle b = new Bundle();
            b.putString("initSearch", mSearch);
            result.setArguments(b);
        }

        return result;
    }

}
