package com.garmin.android.apps.outdoor.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.framework.util.location.LocationPropagator;
import com.garmin.android.framework.util.location.LocationPropagatorHelper;
import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.SearchResult;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base fragment that runs a search and lists its results.  Child classes create the adapter and perform the search.
 */
public abstract class SearchResultFragment<T extends SearchResult> extends ListFragment implements SearchView.OnQueryTextListener, LocationPropagator {

	public enum SearchDisplayType {
		NONE, ACTION_BAR, EDIT_TEXT
	}

	/**
	 * Listeners to the selection of a search result.
	 */
	public interface OnSearchResultSelectedListener<T> {
		/**
		 * The given search result was clicked.
		 */
		void itemClicked(T item);
	}

	/**
	 * Listener to completion of a search.
	 */
	public interface OnSearchCompleteListener {
		/**
		 * The search has completed, although this may be for an empty result.
		 */
		void searchComplete();

		/**
		 * The search completed in error.
		 */
		void searchError();
	}

	public static final String INITIAL_SEARCH = "initSearch";

	private OnSearchResultSelectedListener<T> mSelectionListener;
	private OnSearchCompleteListener mSearchListener;
	protected String mSearchString;
	protected SearchView mSearchView = null;

	private SearchResultAdapter<T> mAdapter;

	protected TextView mEmpty;
	protected ProgressBar mProgress;
	protected GalIteratorAsyncTask<T> mTask;
	protected LocationPropagatorHelper mLocPropagatorHelper;
	protected EditText mSearchText;
	protected SearchDisplayType mSearchDisplayType = SearchDisplayType.ACTION_BAR;

	private boolean mQueryAsTyped = true;
	private boolean mAutoExpandSearch = false;
	private boolean mAutoSearch = true;
	private boolean mAutoRunQuery = false;
	private boolean mHomeAsUp = true;
	private boolean mSearchComplete = false;
	protected boolean mHideOptionsMenu = false;

	private long mLastSearchTyped = 0;
	private boolean mTypedSearchPending = false;
	/**
	 * Number of searches started but not yet finished: initialize adds one, and cancel, completion
	 * and error each take one away.
	 */
	private AtomicInteger mPendingSearches;

	private Handler mHandler = new Handler();

	protected ISearchResultListener<T> mListener = new ISearchResultListener<T>() {

		@Override
		public void newResult(T result) {
			mAdapter.add(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}

		@Override
		public void searchCancelled() {
			// A cancelled search still takes its count back, so a superseded search cannot keep
			// the count above zero.
			mPendingSearches.decrementAndGet();
		}

		@Override
		public void searchCancelRequested() {
			// Partial results are cleared only if the search had not completed; a finished list
			// stays.
			if (!mSearchComplete) {
				mAdapter.clear();
			}
			mProgress.setVisibility(View.GONE);
		}

		@Override
		public void searchComplete() {
			int pendingSearches = mPendingSearches.decrementAndGet();
			// Completion of a cancelled task neither marks the search complete nor stops the
			// auto-run; a null task counts as not cancelled.
			if (mTask == null || !mTask.isCancelled()) {
				mSearchComplete = true;
				mAutoRunQuery = false;
			}

			// The empty text appears only when no newer search is pending, so an older search
			// finishing with nothing does not show "no results" while a newer one runs.
			if (mAdapter.isEmpty() && pendingSearches == 0) {
				mProgress.setVisibility(View.GONE);
				mEmpty.setText(getSearchEmptyText());
			}

			if (mSearchListener != null) {
				mSearchListener.searchComplete();
			}
		}

		@Override
		public void searchError() {
			mPendingSearches.decrementAndGet();
			mAdapter.clear();
			mProgress.setVisibility(View.GONE);
			mEmpty.setText(getSearchErrorText());
			if (mSearchListener != null) {
				mSearchListener.searchError();
			}
		}
	};

	public abstract SearchResultAdapter<T> createAdapter();

	public abstract void performSearch(String text);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity may listen to result selection and search completion.
		try {
			// Unchecked cast: only the interface is checked, not the element type. Both host
			// listeners are optional.
			mSelectionListener = (OnSearchResultSelectedListener<T>) activity;
		} catch (ClassCastException e) {
		}
		try {
			mSearchListener = (OnSearchCompleteListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = createAdapter();
		if (mHomeAsUp) {
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		mLocPropagatorHelper = new LocationPropagatorHelper(getActivity());

		if (!mHideOptionsMenu && mSearchDisplayType == SearchDisplayType.ACTION_BAR) {
			setHasOptionsMenu(true);
		}

		// Retained across configuration changes, so the adapter, task and search string survive
		// and onCreate runs once.
		setRetainInstance(true);

		Bundle arguments = getArguments();
		mPendingSearches = new AtomicInteger(0);

		mSearchString = "";
		if (arguments != null && arguments.containsKey(INITIAL_SEARCH)) {
			mSearchString = arguments.getString(INITIAL_SEARCH);
		}
		// Cleared by the first completion of a search that was not cancelled.
		if (mAutoSearch) {
			mAutoRunQuery = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.search, container, false);
		initListView((ListView) root.findViewById(android.R.id.list), inflater);

		setListAdapter(mAdapter);

		mSearchText = (EditText) root.findViewById(R.id.querytext);
		mSearchText.setVisibility(mSearchDisplayType == SearchDisplayType.EDIT_TEXT ? View.VISIBLE : View.GONE);
		mSearchText.setHint(getHintText());
		// The text is set before the watcher is added, so restoring it does not start a search.
		if (mSearchString != null) {
			mSearchText.setText(mSearchString);
		}
		mSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a visible edit text drives searches.
				if (mSearchText.getVisibility() == View.VISIBLE) {
					mSearchString = s.toString();
					initSearch(mSearchString);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mProgress = (ProgressBar) root.findViewById(R.id.progress);
		mEmpty = (TextView) root.findViewById(android.R.id.empty);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocPropagatorHelper.onActivityResume();

		// Auto-run or a typed search still waiting when paused repeats the search; with nothing to
		// search or a finished search only the empty text is refreshed; otherwise the search
		// onPause cancelled is started again.
		if (mAutoRunQuery || mTypedSearchPending) {
			mTypedSearchPending = false;
			initSearch(mSearchString);
		} else if (mSearchString == null || mSearchString.isEmpty() || mSearchComplete) {
			if (mAdapter.isEmpty()) {
				mEmpty.setText(getSearchEmptyText());
			}
		} else {
			initSearch(mSearchString);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mLocPropagatorHelper.onActivityPause();
		// Cancelled here; onResume starts it again unless it had completed.
		mHandler.removeCallbacksAndMessages(null);
		cancelSearch();

		if (mSearchView != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
		}
	}

	@Override
	public void onDestroy() {
		if (mTask != null) {
			mTask.cancelSearch();
		}
		super.onDestroy();
	}

	public void setOnSelectedListener(OnSearchResultSelectedListener<T> listener) {
		mSelectionListener = listener;
	}

	public void setOnSearchCompleteListener(OnSearchCompleteListener listener) {
		mSearchListener = listener;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		T item = (T) mAdapter.getItem(position);
		if (mSelectionListener != null) {
			mSelectionListener.itemClicked(item);
		}
	}

	/**
	 * Subclasses should call this in their search method, alternatively
	 * subclasses should use initialize(T) method to initialize the search with
	 * a search result to stay at the top of the list.
	 */
	protected void initialize() {
		// Counted before the previous task is cancelled; that task's own callback takes its count
		// back.
		mPendingSearches.incrementAndGet();
		if (mTask != null) {
			mTask.cancelSearch();
		}
		mAdapter.clear();
		mSearchComplete = false;
		if (mProgress != null) {
			mProgress.setVisibility(View.VISIBLE);
		}
		if (mEmpty != null) {
			mEmpty.setText("");
		}
	}

	/**
	 * When doing a search that always grows the list, keep an initial result at
	 * the top of the list, include it here as the first item in the list.
	 */
	protected void initialize(T defaultItem) {
		// Added after initialize clears the list, so the bold default item stays first.
		initialize();
		Bundle attribs = defaultItem.getAttributes();
		attribs.putBoolean("bold", true);
		defaultItem.setAttributes(attribs);
		mListener.newResult(defaultItem);
	}

	public void setSearchDisplayType(SearchDisplayType searchDisplayType) {
		mSearchDisplayType = searchDisplayType;
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		if (mQueryAsTyped) {
			mLastSearchTyped = System.currentTimeMillis();
			mTypedSearchPending = true;
			// Debounce: each keystroke posts a check 1000 ms later that runs only if no keystroke
			// came in the last 900 ms. Keys at 0 and 500 ms: the check at 1000 sees a 500 ms gap
			// and skips; the one at 1500 sees 1000 ms and searches.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (System.currentTimeMillis() - mLastSearchTyped > 900) {
						mTypedSearchPending = false;
						initSearch(newText);
					}
				}
			}, 1000);
		}
		// Kept even when not searching as typed, so a later resume or submit uses it.
		mSearchString = newText;
		return true;
	}

	/**
	 * On submitting the action, hide the keyboard.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		initSearch(query);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// mSearchView is set only in onPrepareOptionsMenu in ACTION_BAR mode.
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		if (!mHideOptionsMenu && mSearchDisplayType == SearchDisplayType.ACTION_BAR) {
			inflater.inflate(R.menu.search_result, menu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (!mHideOptionsMenu && mSearchDisplayType == SearchDisplayType.ACTION_BAR) {
			MenuItem searchItem = menu.findItem(R.id.menu_search);
			mSearchView = (SearchView) searchItem.getActionView();
			if (mAutoExpandSearch) {
				mSearchView.setIconified(false);
			}
			mSearchView.setQueryHint(getHintText());
			mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			if (mSearchString != null) {
				mSearchView.setQuery(mSearchString, false);
			}
			mSearchView.setOnQueryTextListener(this);
		}
	}

	public String getHintText() {
		return "";
	}

	public String getSearchEmptyText() {
		// getString needs an attached activity, and search callbacks can arrive after detach.
		return isAdded() ? getString(R.string.search_no_results) : "";
	}

	public String getSearchErrorText() {
		return isAdded() ? getString(R.string.search_error) : "";
	}

	public void initListView(ListView list, LayoutInflater inflater) {

	}

	@Override
	public void requestLocationUpdates(LocationListener listener) {
		mLocPropagatorHelper.requestLocationUpdates(listener);
	}

	@Override
	public void removeUpdates(LocationListener listener) {
		mLocPropagatorHelper.removeUpdates(listener);
	}

	/**
	 * Get the last string that was searched.
	 */
	public String getSearchString() {
		return mSearchString;
	}

	/**
	 * Sets whether the results are performed as you type.
	 */
	public void setQueryAsTyped(boolean queryAsTyped) {
		mQueryAsTyped = queryAsTyped;
	}

	/**
	 * Set whether to initially expand the search field when in ACTION_BAR mode.
	 * By default, this is false.
	 */
	public void setAutoExpandSearch(boolean show) {
		this.mAutoExpandSearch = show;
	}

	/**
	 * Set whether the activity automatically searches for results on resume. If
	 * this is true, the search string will be used on launch of the activity.
	 */
	public void setAutoSearch(boolean search) {
		this.mAutoSearch = search;
	}

	/**
	 * Sets whether the activity should have home as up enabled for the headers.
	 */
	public void setHomeAsUpEnabled(boolean homeAsUp) {
		this.mHomeAsUp = homeAsUp;
	}

	/**
	 * Subclasses can override this method to do stuff at the beginning of a
	 * search, like insert a start location or result into the list.
	 * 
	 * By default, this method just calls {@link #performSearch(String)} with
	 * the given search string. Subclasses that override this must also call
	 * {@link #performSearch(String)}.
	 */
	public void initSearch(String search) {
		performSearch(search);
	}

	protected SearchResultAdapter<T> getAdapter() {
		return mAdapter;
	}

	public void cancelSearch() {
		if (mTask != null) {
			mTask.cancelSearch();
		}
	}

	public void setHideOptionsMenu(boolean hideOptionsMenu) {
		this.mHideOptionsMenu = hideOptionsMenu;
	}
}
