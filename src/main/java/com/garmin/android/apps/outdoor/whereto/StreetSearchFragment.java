/*
 * Runs a street-name search inside one region and reports the outcome to the hosting activity.
 * Launch arguments set the region, the search mode and whether results use full labels.
 * performSearch starts an exact or fuzzy search task from SearchManager, and taps on results
 * arrive in itemClicked because the fragment registers itself as its own selection listener. In
 * spell mode, pressing the keyboard's Next action passes the raw typed text to the activity
 * instead of a picked result.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.apps.outdoor.adapter.SearchResultAdapter;
import com.garmin.android.apps.outdoor.adapter.StreetAdapter;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.gal.jni.SearchManager;
import com.garmin.android.gal.objs.CSC;
import com.garmin.android.gal.objs.Street;

public class StreetSearchFragment extends SearchResultFragment<Street> 
    implements SearchResultFragment.OnSearchResultSelectedListener<Street> 
{    
    /**
     * Bundle keys read in onCreate; callers put values under these names in the fragment's
     * arguments.
     */
    public static final String REGION_ARG = "region";
    public static final String SEARCH_TYPE_ARG = "searchType";
    public static final String STREET_NUM = "streetNum";
    public static final String FULL_LABEL_ARG= "fullLabel";
    
    /**
     * Values for SEARCH_TYPE_ARG; SEARCH_SPELL runs the same exact search as SEARCH_NORMAL and
     * differs only in how the Next key is handled.
     */
    public static final int SEARCH_NORMAL = 1;
    public static final int SEARCH_FUZZY = 2;
    public static final int SEARCH_SPELL = 3;
    
    private CSC mRegion; 
    private int mSearchType;
    /**
     * Stays 1 when STREET_NUM is not in the arguments.
     */
    private int mStreetNum = 1;
    private boolean mHideKeyboardOnItemSelect = true;
    private boolean mUseFullLabel;
    private String mAltHintText;
    private String mStreetQuery = "";
    
    /**
     * Implemented by the hosting activity; onStreetSelected carries a picked result,
     * onStreetSpelled the text typed in spell mode.
     */
    public interface StreetSearchSelectionListener
    {
        public void onStreetSelected(Street item, StreetSearchFragment frag);
        public void onStreetSpelled(String filter);
    }
    
    private StreetSearchSelectionListener mStreetListener;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The arguments are read before super.onCreate, so these fields already hold their values
        // while the base class's onCreate runs.
        Bundle args = getArguments();
        if (args != null)
        {
            if (args.containsKey(REGION_ARG))
                mRegion = args.getParcelable(REGION_ARG);
            if (args.containsKey(SEARCH_TYPE_ARG))
                mSearchType = args.getInt(SEARCH_TYPE_ARG);
            else
                mSearchType = SEARCH_NORMAL;
            if (args.containsKey(STREET_NUM))
                mStreetNum = args.getInt(STREET_NUM);
            
            // A missing key gives false, so the adapter shows short labels.
            mUseFullLabel = args.getBoolean(FULL_LABEL_ARG, false);
        }
        
        super.onCreate(savedInstanceState);
        
        // The fragment listens to its own result list, so a tapped row reaches itemClicked.
        setOnSelectedListener(this);
        
        // The listener is set only when the activity implements the interface; otherwise
        // itemClicked only cancels the search and the Next key does nothing.
        if (getActivity() instanceof StreetSearchSelectionListener)
            mStreetListener = (StreetSearchSelectionListener) getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // Call base class for initialization.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // Capitalize each word of the street name
        mSearchText.setInputType(mSearchText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
                // Only spell mode reacts to the editor action; other modes ignore it.
                if (SEARCH_SPELL == mSearchType)
                {
                    if (actionId == EditorInfo.IME_ACTION_NEXT)
                    {
                        if (mStreetListener != null)
                        {
                            mStreetQuery = getSearchString();
                            mStreetListener.onStreetSpelled(mSearchText.getText().toString());
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for Next still runs.
                return false;
            }
        });
        
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true); 
        
        return view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if (mSearchText != null)
            mSearchText.requestFocus();
    }

    @Override
    public SearchResultAdapter<Street> createAdapter() 
    {
        return new StreetAdapter(getActivity(), mUseFullLabel);
    }

    @Override
    public void performSearch(String search) 
    {
        // With no region there is nothing to search, so no task is started.
        if (null == mRegion)
        {
            // Hide the progress bar since we aren't doing anything
            mProgress.setVisibility(View.GONE);
        }
        else
        {
            switch (mSearchType)
            {
            // Normal and spell modes share the exact-match search.
            case SEARCH_NORMAL:
            case SEARCH_SPELL:
                performStreetSearch(search);
                break;
                
            case SEARCH_FUZZY:
                performFuzzyStreetSearch(search);
                break;
            }
        }
    }
    
    private void performStreetSearch(String search)
    {
        // Base-class initialize runs before each new task is created and stored in mTask.
        initialize();
        
        mTask = SearchManager.findStreetsTask(search, mRegion, mListener);
        mTask.execute();
    }
    
    private void performFuzzyStreetSearch(String search)
    {
        initialize();
        
        mTask = SearchManager.findFuzzyStreetsTask(search, mRegion, mListener);
        mTask.execute();
    }

    @Override
    public void itemClicked(Street item) 
    {
        // Any running search is cancelled first so no more results arrive after a pick.
        cancelSearch();
        
        if (mStreetListener != null)
        {
            // Make sure the keyboard is hidden
            if (mHideKeyboardOnItemSelect)
            {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
            }
            
            // The query is saved before the activity is told, so it already matches the picked
            // item when the callback runs.
            mStreetQuery = getSearchString();
            mStreetListener.onStreetSelected(item, this);
        }
    }
    
    public void setHideKeyboardOnItemSelect(boolean hide)
    {
        mHideKeyboardOnItemSelect = hide;
    }

    public void setAltHintText(String hint)
    {
        mAltHintText = hint;
    }
    
    @Override
    public String getHintText()
    {
        // A null or empty alternate hint falls back to the default; for example,
        // setAltHintText("") shows the street-name hint string.
        if (mAltHintText != null && !mAltHintText.isEmpty())
            return mAltHintText;
        else
            return getActivity().getString(R.string.street_name_hint);
    }
}
