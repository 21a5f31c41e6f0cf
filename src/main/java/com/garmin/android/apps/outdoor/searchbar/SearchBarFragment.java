/*
 * Runs full searches near the last known location through SearchBarManager and shows the results
 * sorted by distance. Once the query reaches three characters, it shows suggestions in the
 * SearchView. Suggestions come from a SuggestionLoader run by LoaderManager under id 0, and their
 * cursor is swapped into a SuggestionsAdapter. Clicking a suggestion sets its term as the query
 * and submits it.
 */
package com.garmin.android.apps.outdoor.searchbar;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.SearchView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.util.LocationHelper;
import com.garmin.android.gal.jni.SearchBarManager;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemiCirclePosition;

public class SearchBarFragment extends SearchResultFragment<SearchResult> implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private SuggestionsAdapter mSuggestionAdapter;
    private boolean mLoaderInitialized = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance is kept across activity recreation instead of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public SearchResultAdapter<SearchResult> createAdapter() {
        final SearchResultAdapter<SearchResult> adapter = new SearchResultAdapter<SearchResult>(getActivity());
        // Results are ordered by distance, which fits the searches being centered on the last
        // known location.
        adapter.setSortType(SearchResultAdapter.SortType.DISTANCE);
        return adapter;
    }

    @Override
    public void performSearch(String searchString) {

        initialize();

        // Empties the suggestion list so old suggestions do not stay in the dropdown once a full
        // search starts.
        if (mSuggestionAdapter != null) {
            mSuggestionAdapter.swapCursor(null);
        }

        final SemiCirclePosition posn = new SemiCirclePosition(LocationHelper.getLastKnownLocation(getActivity()));
        mTask = SearchBarManager.doSearch(searchString, posn, null, mListener);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getHintText() {
        return getActivity().getString(R.string.quick_search_hint);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each loader captures the search string current when it is created; restartLoader in
        // onQueryTextChange builds a new one for the newer text.
        return new SuggestionLoader(getActivity(), getSearchString());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A new adapter is created and attached when the current SearchView does not have it yet;
        // otherwise the cursor is only replaced.
        if (mSuggestionAdapter == null || mSearchView.getSuggestionsAdapter() != mSuggestionAdapter) {
            mSuggestionAdapter = new SuggestionsAdapter(getActivity(), data, false);
            mSearchView.setSuggestionsAdapter(mSuggestionAdapter);
            mSearchView.setOnSuggestionListener(mSuggestionListener);
        }
        else {
            mSuggestionAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is releasing.
        if (mSuggestionAdapter != null) {
            mSuggestionAdapter.swapCursor(null);
        }
    }

    private SearchView.OnSuggestionListener mSuggestionListener = new SearchView.OnSuggestionListener() {

        @Override
        public boolean onSuggestionSelect(int position) {
            return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            final Cursor cursor = mSuggestionAdapter.getCursor();
            // The clicked position is used directly as the cursor row, since the adapter lists the
            // cursor rows in order.
            cursor.moveToPosition(position);

            final String search = cursor.getString(cursor
                    .getColumnIndexOrThrow(SuggestionLoader.QUERY_TERM));
            mSearchString = search;
            // Passing true submits the query right away, as if the user had pressed search.
            mSearchView.setQuery(search, /* submit= */true);

            return false;
        }
    };

    @Override
    public boolean onQueryTextChange(final String newText) {
        super.onQueryTextChange(newText);

        // For example, typing "ab" clears the suggestions. Typing "abc" calls initLoader the first
        // time, and every later change of three or more characters calls restartLoader to load for
        // the new text.
        if (newText.length() >= 3) {
            if (!mLoaderInitialized) {
                getLoaderManager().initLoader(0, null, this);
                mLoaderInitialized = true;
            }
            else {
                getLoaderManager().restartLoader(0, null, this);
            }
        }
        else {
            if (mSuggestionAdapter != null) {
                mSuggestionAdapter.swapCursor(null);
            }
        }

        return true;
    }
}
