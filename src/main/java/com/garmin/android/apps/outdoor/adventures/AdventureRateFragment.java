/*
 * The fragment reads its adventure in onCreate, finds the rating bar, comment box and End button
 * in onCreateView, and does all its work in onClick. onClick depends on both earlier steps: it
 * uses the adventure from onCreate and the two views from onCreateView.
 */
package com.garmin.android.apps.outdoor.adventures;

import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.jni.NavigationManager;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.GdbDataAttribute;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.service.ServiceManager;

/**
 * Ends the adventure given in the arguments: the user rates it and may comment, then End saves
 * the log, stops navigating and closes the screen.
 */
public class AdventureRateFragment extends Fragment implements View.OnClickListener {

    private SearchResult mSearchResult;
    private RatingBar mRating;
    private EditText mComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adventure is read once, before any view exists, so mSearchResult is set before the
        // End button can be tapped.
        mSearchResult = SearchResult.getFromBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adventure_rate_fragment, container, false);
        mRating = (RatingBar) view.findViewById(R.id.rating);
        mComment = (EditText) view.findViewById(R.id.comment);
        view.findViewById(R.id.btn_end_adventure).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            // The rating is cast to int, which drops a half star, so 3.5 is saved as 3. Both calls
            // share one try, so if saving throws, stopNavigating is skipped.
            ServiceManager.getService().saveAdventureLog(GdbDataAttribute.getGdbIdx(mSearchResult),
                    (int) mRating.getRating(), mComment.getText().toString());
            NavigationManager.stopNavigating();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GarminServiceException e) {
            e.printStackTrace();
        }
        // This reset and finish run after the try, so they happen even when the service call
        // fails.
        AdventureDetailsFragment.activeAdventureGdbIdx = -1;
        getActivity().finish();
    }
}
