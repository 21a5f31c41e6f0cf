/*
 * Base list screen for searches: subclasses supply the adapter, start searches in performSearch
 * and handle taps in itemClicked. Results stream back through mListener, which appends each one to
 * the adapter and hides the progress bar when the search completes, is asked to cancel, or fails.
 * initialize clears the list, shows the progress bar and cancels any running mTask, which gets the
 * screen ready for a new search. Text from the action-bar SearchView starts a search on submit
 * and, when auto-search is on, on every change.
 */
package com.garmin.android.apps.outdoor;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.SearchResult;

/**
 * An activity that does a search and displays the matching results in a list.
 * 
 * @param <T> The type of the returned search results.
 */
public abstract class SearchResultActivity<T extends SearchResult> extends ListActivity implements AdapterView.OnItemClickListener,
    SearchView.OnQueryTextListener
{
    /**
     * Intent extra that turns auto-search on or off; when it is absent, auto-search is on.
     */
    public static final String AUTO_SEARCH = "autoSearch";
    private SearchResultAdapter<T> mAdapter;
    private ProgressBar mProgress;
    private TextView mEmpty;
    /**
     * When true, onCreate runs an empty-text search and every query change starts a new search.
     */
    private boolean mAutoSearch = true;
    protected EditText mSearchText;
    /**
     * Subclasses set this before the menu is built to have the search view open expanded and
     * focused.
     */
    protected boolean mAutoFocus = false;
    /**
     * The running search task. initialize cancels it before a new search starts.
     */
    protected GalIteratorAsyncTask<T> mTask;

    /**
     * The listener that manages updates to the list.
     */
    protected ISearchResultListener<T> mListener = new ISearchResultListener<T>()
    {
        // Each result is added to the list as it arrives rather than after the whole search ends.
        public void newResult(T result)
        {
            mAdapter.add(result);
        }

        public void searchCancelled()
        {
        }

        // A cancel request empties the list and hides the progress bar.
        public void searchCancelRequested()
        {
            mAdapter.clear();
            mProgress.setVisibility(View.GONE);
        }

        // "No Results" is shown only if nothing was added before completion.
        public void searchComplete()
        {
            mProgress.setVisibility(View.GONE);

            if (mAdapter.isEmpty())
            {
                mEmpty.setText("No Results");
            }

        }

        public void searchError()
        {
            mAdapter.clear();
            mProgress.setVisibility(View.GONE);
            mEmpty.setText("Error encountered durning search");
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must contain R.id.progress and android.R.id.empty, which are looked up below.
        setContentView(R.layout.search);

        mAdapter = createAdapter();
        setListAdapter(mAdapter);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        mProgress = (ProgressBar) findViewById(R.id.progress);
        mEmpty = (TextView) findViewById(android.R.id.empty);
        getListView().setOnItemClickListener(this);

        Intent intent = getIntent();

        // When auto-search is on, a search with the empty string runs at once.
        mAutoSearch = intent.getBooleanExtra(AUTO_SEARCH, true);

        if (mAutoSearch)
        {
            performSearch("");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (!mAutoSearch)
        {
        }
    }

    /**
     * Called right before the activity is displayed.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

    }

    /**
     * Called when the activity is no longer running.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Unchecked cast; the adapter holds only T items because newResult is what adds them.
        T ssr = (T) mAdapter.getItem(position);

        itemClicked(ssr);
    }

    /**
     * Clear the old list and show the progress bar.
     */
    protected void initialize()
    {
        mAdapter.clear();
        mProgress.setVisibility(View.VISIBLE);
        mEmpty.setText("");

        // cancel(true) also interrupts the task's thread if it is running.
        if (mTask != null)
        {
            mTask.cancel(true);
        }
    }

    public boolean onQueryTextChange(String newText)
    {
        // Each keystroke starts a new search only when auto-search is on; submit always searches.
        if (mAutoSearch)
        {
            performSearch(newText);
        }

        // Returning true marks the query event as handled.
        return true;
    }

    public boolean onQueryTextSubmit(String query)
    {
        performSearch(query);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate our menu.
        getMenuInflater().inflate(R.menu.search_result, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setQueryHint(getHintText());
        searchView.setOnQueryTextListener(this);

        if (mAutoFocus)
        {
            // The view starts expanded instead of as an icon and asks for focus.
            searchView.setIconifiedByDefault(false);
            searchView.requestFocus();
        }

        if (!mAutoSearch)
        {
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // The home button closes the screen instead of navigating elsewhere.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }

    }

    public abstract SearchResultAdapter<T> createAdapter();

    public String getHintText()
    {
        // The default null gives no hint; subclasses may override it.
        return null;
    }

    public abstract void performSearch(String text);

    public abstract void itemClicked(T searchResult);
}
